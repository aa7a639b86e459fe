/*
 * Home screen listing the videos whose stored path contains the app folder name. The folder is
 * created in onCreate. Each onResume clears videoItems and reruns LoadHomeVideosTask, which
 * queries the media store, keeps only rows whose file still exists and rebuilds the static
 * adapter, so the list refreshes every time the screen returns. Row actions go through
 * showPopupMenu, which records the selected title, path and position in fields that the menu click
 * handler reads later, and through playVideo. A native banner ad loads alongside the list and is
 * destroyed in onDestroy.
 */
package com.mivevia.audiovideomixer.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;

import com.HomeVideoAdapter;
import com.MediaCursorHelper;
import com.HomeVideoItem;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.BaseActivity;
import com.mivevia.audiovideomixer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Shows list of videos under defined folder
 *
 */
public class HomeActivity extends BaseActivity {

	ListView listView;
	ArrayList<HomeVideoItem> videoItems;

	/**
	 * The adapter is static and is replaced on every reload, so code outside this activity sees
	 * the latest list adapter.
	 */
	public static HomeVideoAdapter adapter;

	/**
	 * onActivityResult compares incoming request codes with this value, 12.
	 */
	int requestCode = 12;
	int screenWidth;
	int screenHeight;

	/**
	 * These hold the last row whose options button was pressed, and the popup's click handler
	 * reads them after showPopupMenu returns.
	 */
	int selectedPosition;
	String selectedTitle;
	String selectedPath;
	/**
	 * 190 is only a starting value; onCreate replaces it with 15% of the screen height.
	 */
	int itemHeight = 190;

	NativeBannerAd nativeBannerAd;






	private void initAds() {
		nativeBannerAd = new NativeBannerAd(HomeActivity.this, getResources().getString(R.string.native_banner));

		nativeBannerAd.setAdListener(new NativeAdListener() {

			@Override
			public void onAdLoaded(Ad ad) {
				if (ad.isAdInvalidated()) {
					return;
				}

				try {
					findViewById(R.id.txtLoading).setVisibility(View.GONE);
				}catch (Exception e){
					e.printStackTrace();
				}

				View adView = NativeBannerAdView.render(HomeActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100);

				LinearLayout nativeAdContainer = findViewById(R.id.native_ad_container);
				nativeAdContainer.addView(adView);
			}

			@Override
			public void onMediaDownloaded(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}

			@Override
			public void onError(Ad ad, AdError error) {
				try {
					findViewById(R.id.txtLoading).setVisibility(View.GONE);
					findViewById(R.id.failed).setVisibility(View.GONE);
				}catch (Exception e){
					e.printStackTrace();
				}

			}

			@Override
			public void onAdClicked(Ad ad) {

			}
		});
		nativeBannerAd.loadAd();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0.0F);

		initAds();

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// For a display 1920 pixels high, itemHeight becomes (int)(1920 * 0.15) = 288.
		itemHeight = (int) (screenHeight * 0.15);

		videoItems = new ArrayList<HomeVideoItem>();

		listView = findViewById(R.id.listview);

		setupStorage();

		// createAppFolder already ran through setupStorage. The existence check makes this second
		// call do nothing, and any exception from it is swallowed.
		try {
			createAppFolder();
		}catch (Exception e){

		}

	}


	private void setupStorage() {
		createAppFolder();
	}

	/**
	 * Reads the DATA column of the first row for the given URI. It returns null when the resolver
	 * gives no cursor.
	 */
	public String getPathFromUri(Uri contentUri) {
		String uriStr = null;
		String[] proj = { MediaStore.Audio.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			cursor.moveToFirst();
			uriStr = cursor.getString(column_index);
		}
		return uriStr;
	}



	/**
	 * Shows popup menu to view,share,edit and delete videos on click of options button
	 * 
	 * @param view
	 * @param title
	 * @param path
	 * @param position
	 */
	public void showPopupMenu(View view, String title, String path, int position){

		try {

			selectedTitle = title;
			selectedPath = path;
			selectedPosition = position;

			// getChildAt takes a visible index, so the adapter position is shifted by the first
			// visible position; for example, position 7 with first visible 5 gives child 2. If the
			// row is off screen the child is null, the exception is caught and no popup appears.
			View v = listView.getChildAt(position - listView.getFirstVisiblePosition());
			ImageButton imgbtnOptions = v.findViewById(R.id.imgbtn_options);
			PopupMenu popup = new PopupMenu(this, imgbtnOptions);

			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.menu_moreplay, popup.getMenu());
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override public boolean onMenuItemClick(MenuItem item) {
					int id = item.getItemId();
					Intent intent = null;
					switch (id) {

						case R.id.menu_play: {
							intent = new Intent(HomeActivity.this, VideoPlayerActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("song", selectedPath);
							// The "state" extra is "1" when playing from the popup, while
							// playVideo sends "0".
							intent.putExtra("state", "1");

							break;
						}

						case R.id.menu_edit: {
							Log.e("", " == edit ==" + selectedPath);

							intent = new Intent(HomeActivity.this, AudioVideoMixActivity.class);
							Bundle extras = new Bundle();
							extras.putString("song", selectedPath);
							intent.putExtras(extras);
							break;
						}

						case R.id.menu_share: {
							Log.e("", " == share ==" + selectedTitle);

							try {
								shareVideo(selectedPath);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}

						case R.id.menu_delete: {
							// Deleting goes through the static HomeVideoAdapter method with the
							// saved path and position. No intent is set, so nothing is started
							// afterwards.
							HomeVideoAdapter.deleteVideo(selectedPath, selectedPosition);
							break;
						}

					}
					// Share and delete leave intent null, so only play and edit start an activity
					// here.
					if(intent!=null) {
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					return true;
				}
			});

			popup.show();

		}
		catch(Exception e){

		}

	}


	/**
	 * Sets the path to share the selected video
	 * 
	 * @param path
	 */
	public void shareVideo(String path) {

		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("video/*");
			// The file is exposed through a FileProvider whose authority is the package name plus
			// ".provider", and read permission is granted to the receiving app. Any failure is
			// swallowed, so no chooser appears.
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path));
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(shareIntent, "Share File"));

		} catch (Exception e) {
		}


	}

	/**
	 * Creates folder to store video
	 * 
	 */
	public void createAppFolder() {

		// The folder sits directly under the external storage root and is named by the folder_name
		// resource, the same text the video query matches on.
		File folder = new File(Environment.getExternalStorageDirectory() + "/" +getResources().getString(R.string.folder_name));

		if (!folder.exists()) {
			folder.mkdirs(); // sdcard_path/<folder name>
		}

	}

	/**
	 * Plays the selected video
	 * 
	 * @param position
	 */
	public void playVideo(int position) {

		Intent audioIntent = new Intent(HomeActivity.this, VideoPlayerActivity.class);
		Bundle extras = new Bundle();
		extras.putString("song", videoItems.get(position).getPath());
		// The path comes from videoItems, so position must index the list loaded by the last
		// completed task.
		extras.putString("state", "0");
		audioIntent.putExtras(extras);
		audioIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(audioIntent);

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// Only results carrying this activity's request code of 12 are handled, and the mixer
			// opens only when the URI resolves to a path.
			if(requestCode==this.requestCode) {

				Uri selectedVideoUri = data.getData();
				String stringSongPath = getPathFromUri(selectedVideoUri);

				if (stringSongPath != null) {
					Log.e("", "Selected Image Path" + stringSongPath);
					Intent audioIntent = new Intent(HomeActivity.this, AudioVideoMixActivity.class);
					Bundle extras = new Bundle();
					extras.putString("song", stringSongPath);
					audioIntent.putExtras(extras);
					startActivity(audioIntent);
				}

			}
		}

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == android.R.id.home) {
			// Up navigation finishes the activity directly instead of going through onBackPressed.
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onResume() {
		super.onResume();

		// Clearing before the task runs keeps returning to this screen from adding the same videos
		// twice.
		videoItems.clear();

		try {
			new LoadHomeVideosTask().execute();
		}catch (Exception e){
		}

	}

	/**
	 * Finds all the videos from external storage under defined folder name
	 * 
	 */
	class LoadHomeVideosTask extends AsyncTask<Void, Void, Boolean> {

		Cursor cursor = null;
		ProgressDialog progressDialog = null;

		private LoadHomeVideosTask() {
		}

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(HomeActivity.this);
			progressDialog.setMessage("Loading Video...");
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		protected Boolean doInBackground(Void... params) {

			String folderName = getResources().getString(R.string.folder_name);

			String[] projection = {
					MediaStore.Video.Media._ID,
					MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.DISPLAY_NAME,
					MediaStore.Video.Media.SIZE,
					MediaStore.Video.Media.DURATION,
					MediaStore.Video.Media.DATE_ADDED
			};


			// The LIKE pattern is %folder_name%, so any path that contains the folder name at any
			// depth matches.
			String selection =  MediaStore.Video.Media.DATA  +" like ? ";

			String pathSelection = "%"+folderName+"%";

			String[] args = {pathSelection};

			cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, args,
					MediaStore.Images.Media.DATE_TAKEN + " DESC");

			if (cursor.moveToFirst()) {

				do {

					// create Uri for the video
					Uri videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							MediaCursorHelper.getId(cursor));

					String videoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));

					String video_path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

					long videoDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
					// Gives minutes and seconds without wrapping the minutes, e.g. 125,000 ms
					// gives "02:05".
					String vid_duration = String.format("%02d:%02d",

					TimeUnit.MILLISECONDS.toMinutes(videoDuration),
							TimeUnit.MILLISECONDS.toSeconds(videoDuration)
									- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(videoDuration)));

					Log.e("","===>>>video path" + video_path);

							File videoFile = new File(video_path);

							// Media store rows can outlive their files, so only paths that still
							// exist on disk become list items.
							if (videoFile.exists()) {

								// The item gets two duration texts: the mm:ss string and the
								// hh:mm:ss string from ChooseVideoActivity.formatDuration.
								HomeVideoItem videoItemValues = new HomeVideoItem(videoName,
										videoUri.toString(), video_path, vid_duration,
										ChooseVideoActivity.formatDuration(videoDuration, false), null);
								videoItems.add(videoItemValues);
							}

				} while (cursor.moveToNext()); // fetch next video's data
			}
			return true;
		}

		protected void onVideosLoaded(Boolean res) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// A new adapter is made on each load and also stored in the static field.
			adapter = new HomeVideoAdapter(HomeActivity.this, videoItems);
			listView.setAdapter(adapter);

		}

		@Override
		protected void onPostExecute(Boolean result) {
			onVideosLoaded(result);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (nativeBannerAd != null) {
			nativeBannerAd.destroy();
		}
	}
}
