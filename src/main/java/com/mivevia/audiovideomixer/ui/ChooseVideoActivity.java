/*
 * Lets the user pick a video to mix and shows a native banner ad above the list. onCreate loads
 * the ad, then runs LoadVideoTask, which queries external videos in the background, skips paths
 * containing a fixed folder text and fills videoItems for VideoListAdapter. A video is chosen
 * either from the list through selectVideo or from the system picker through the options menu and
 * onActivityResult. Both routes open AudioVideoMixActivity with the file path in the "song" extra.
 * formatDuration and formatFileSize are static helpers that HomeActivity also calls.
 */
package com.mivevia.audiovideomixer.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.VideoListAdapter;
import com.MediaCursorHelper;
import com.VideoItem;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.BaseActivity;
import com.mivevia.audiovideomixer.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Shows all the Videos in list
 *
 */
public class ChooseVideoActivity extends BaseActivity {

	ListView listView;
	ArrayList<VideoItem> videoItems;
	NativeBannerAd nativeBannerAd;


	/**
	 * Formats a duration as hh:mm:ss, with milliseconds appended in long format
	 * 
	 * @param milliSeconds
	 * @param longFormat
	 * @return String(duration)
	 */
	public static String formatDuration(long milliSeconds, boolean longFormat) {

		// Each field is reduced modulo its next larger unit. For example, 3,723,456 ms gives 1 h,
		// 62 % 60 = 2 min, 3723 % 60 = 3 s and 456 ms, which prints as "01:02:03.456" in long
		// format or "01:02:03" otherwise.
		long hours = TimeUnit.MILLISECONDS.toHours(milliSeconds);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % 60;
		long seconds = TimeUnit.MILLISECONDS.toSeconds(milliSeconds) % 60;
		long milli = TimeUnit.MILLISECONDS.toMillis(milliSeconds) % 1000;

		if (longFormat) {
			return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, milli);
		} else {

			return String.format("%02d:%02d:%02d", hours, minutes, seconds);
		}
	}

	/**
	 * Convert file size to understandable format
	 * 
	 * @param bytes
	 * @param si
	 * @return String(size)
	 */
	public static String formatFileSize(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) {
			return String.valueOf(bytes) + " B";
		}
		// In base 1024 the prefix gets an "i" suffix: 2048 bytes gives exp 1, prefix "Ki" and "2.0
		// KiB".
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}


	/**
	 * Creates the banner from the native_banner string resource and registers callbacks before
	 * loadAd, because results arrive only through the listener.
	 */
	private void loadAd() {

		nativeBannerAd = new NativeBannerAd(ChooseVideoActivity.this, getResources().getString(R.string.native_banner));

		nativeBannerAd.setAdListener(new NativeAdListener() {

			@Override
			public void onAdLoaded(Ad ad) {
				// An invalidated ad is ignored, so neither the loading text nor the container
				// changes.
				if (ad.isAdInvalidated()) {
					return;
				}

				try {
					findViewById(R.id.txtLoading).setVisibility(View.GONE);
				}catch (Exception e){
					e.printStackTrace();
				}

				// The rendered view is 100 units tall (Type.HEIGHT_100) and is appended to
				// native_ad_container, so a second successful load would add a second banner.
				View adView = NativeBannerAdView.render(ChooseVideoActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100);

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
				// On failure both the loading text and the failed view are hidden, leaving the ad
				// area empty; each lookup is guarded in case a layout lacks that view.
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
		setContentView(R.layout.activity_chooseselect);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0.0F);

		// The ad request is made before the list task starts, so the two load independently.
		loadAd();

		listView = findViewById(R.id.listview);
		videoItems = new ArrayList<VideoItem>();

		new LoadVideoTask().execute();

	}

	/**
	 * Resolves a content URI to its DATA column by reading the first row. It returns null when the
	 * resolver gives no cursor.
	 */
	public String getPathFromUri(Uri contentUri) {
		String uriStr = null;
		String[] proj = { MediaStore.Video.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			cursor.moveToFirst();
			uriStr = cursor.getString(column_index);
		}
		return uriStr;
	}

	/**
	 * Opens the mixer for the tapped row without finishing this screen, so back returns to the
	 * list.
	 */
	public void selectVideo(int position) {

		Log.e("", "==video path " + videoItems.get(position).path);
		Intent audioIntent = new Intent(ChooseVideoActivity.this, AudioVideoMixActivity.class);
		Bundle extras = new Bundle();
		extras.putString("song", videoItems.get(position).path);
		audioIntent.putExtras(extras);
		startActivity(audioIntent);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_select, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {
			case android.R.id.home: {
				onBackPressed();
				return true;
			}

			case R.id.menu_video_select: {

				Intent intent = new Intent();
				intent.setType("video/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// 201 is the request code that onActivityResult checks to recognise this picker's
				// reply.
				startActivityForResult(Intent.createChooser(intent, "Select Video"), 201);
				return true;

			}
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Only an OK result for request 201 is handled, and the mixer opens only when the URI
			// resolves to a file path.
			if(requestCode==201) {
				Uri selectedVideUri = data.getData();
				String stringVideoPath = getPathFromUri(selectedVideUri);

				if (stringVideoPath != null) {
					Intent audioIntent = new Intent(ChooseVideoActivity.this, AudioVideoMixActivity.class);
					Bundle extras = new Bundle();
					extras.putString("song", stringVideoPath);
					audioIntent.putExtras(extras);
					startActivity(audioIntent);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Loads all the videos
	 * 
	 */
	class LoadVideoTask extends AsyncTask<Void, Void, Boolean> {

		Cursor cursor = null;
		ProgressDialog progressDialog = null;

		private LoadVideoTask() {
		}

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(ChooseVideoActivity.this);
			progressDialog.setMessage("Loading Video...");
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@SuppressLint("NewApi")
		protected Boolean doInBackground(Void... params) {

			// which columns to select
			String[] proj =
				{ MediaStore.Video.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED };

			// The LIKE pattern wraps the text in % on both sides, so any video whose path contains
			// it anywhere is left out.
			String whereClause = MediaStore.Video.Media.DATA
					+ " not like ? ";

			String[] whereArgs =
				{ "%" + "Add Audio To Video" + "%" };

			// Rows are sorted by DATE_TAKEN descending, so the most recently taken videos are
			// listed first.
			cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, whereClause,whereArgs,
					MediaStore.Images.Media.DATE_TAKEN + " DESC");

			if (cursor.moveToFirst()) {

				do {

					// create Uri for the video
					Uri videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							MediaCursorHelper.getId(cursor));
					String videoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));

					String video_path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

					long videoDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
					// Unlike the audio list, this uses hh:mm:ss, so a 3,723,456 ms video shows
					// "01:02:03".
					String vid_duration = formatDuration(videoDuration, false);

					int videoSize = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));

					String formatSize = formatFileSize(videoSize, true);
					// Create the video item and add to List
					VideoItem videoItemValues = new VideoItem(videoName,videoUri.toString(), video_path, vid_duration,
							formatSize, null);
					videoItems.add(videoItemValues);

				} while (cursor.moveToNext()); // fetch next video's data
			}
			// Always true; onVideosLoaded does not branch on it.
			return true;
		}

		protected void onVideosLoaded(Boolean res) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			VideoListAdapter adapter = new VideoListAdapter(ChooseVideoActivity.this, videoItems);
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
		// The ad is released only if loadAd created it in onCreate.
		if (nativeBannerAd != null) {
			nativeBannerAd.destroy();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}

}
