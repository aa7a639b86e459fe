/*
 * Lists every audio track in external storage and returns the one the user picks. onCreate starts
 * LoadAudioTask, which shows a blocking progress dialog, reads the audio rows newest first on a
 * background thread into audioItems, then binds them to the ListView through AudioListAdapter.
 * selectAudio does not send an activity result. It writes the choice into the static
 * SelectionState fields and closes the screen, so the screen underneath reads the selection from
 * that shared state.
 */
package com.mivevia.audiovideomixer.ui;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.AudioListAdapter;
import com.SelectionState;
import com.AudioItem;
import com.BaseActivity;
import com.mivevia.audiovideomixer.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Shows all the audios in list
 *
 */
public class ChooseAudioActivity extends BaseActivity {

	ListView listView;
	ArrayList<AudioItem> audioItems;

	/**
	 * Convert file size to understandable format
	 * 
	 * @param bytes
	 * @param si
	 * @return String(size)
	 */
	public static String formatFileSize(long bytes, boolean si) {
		// Size strings use base 1000 when si is true and base 1024 otherwise; anything below one
		// unit is printed in plain bytes, e.g. 999 with si gives "999 B".
		int unit = si ? 1000 : 1024;
		if (bytes < unit) {
			return String.valueOf(bytes) + " B";
		}
		// exp is the largest power of the unit that fits in bytes and picks the prefix letter at
		// exp - 1. For example, 1,500,000 with si gives log(1.5e6)/log(1000) ≈ 2.18, so exp is 2,
		// the prefix is 'M' and the result is "1.5 MB".
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	  }

	/**
	 * Sets the Selected audio
	 * 
	 * @param position
	 */
	public void selectAudio(int position) {

		Log.e("", "File name :" + audioItems.get(position).getName());
		Log.e("", "File path :" + audioItems.get(position).getPath());

		
		try {
			// The pick is handed back through static SelectionState fields, with state set to 1 to
			// mark that an audio was chosen, so whatever screen reads them must do so after this
			// one finishes.
			SelectionState.state = 1;
			SelectionState.audioName = audioItems.get(position).getName();
			SelectionState.audioPath = audioItems.get(position).getPath();
			ChooseAudioActivity.this.finish();
			
		} catch (Exception e) {
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooseaudio);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0.0F);

		// The list must exist before the task starts, because doInBackground appends to it and the
		// adapter is built from the same instance.
		audioItems = new ArrayList<>();

		listView = findViewById(R.id.listview);
		new LoadAudioTask().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Loads all the audio from external storage
	 * 
	 */
	class LoadAudioTask extends AsyncTask<Void, Void, Boolean> {

		Cursor cursor = null;
		ProgressDialog progressDialog = null;

		private LoadAudioTask() {
		}

		@Override
		protected void onPreExecute() {

			// The dialog cannot be cancelled, so the list stays blocked until onPostExecute
			// dismisses it.
			progressDialog = new ProgressDialog(ChooseAudioActivity.this);
			progressDialog.setMessage("Loading Audio...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected Boolean doInBackground(Void... params) {

			

			String[] proj =
				{ MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.DATA,
						MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.SIZE,
						MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.DATE_ADDED,
						MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ALBUM_ID };

			// Rows are ordered by DATE_ADDED descending, so the newest audio comes first;
			// managedQuery leaves the cursor's lifecycle to the activity.
			cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null,
					MediaStore.Audio.Media.DATE_ADDED + " DESC");

			// When no audio exists, moveToFirst is false, the loop is skipped and the adapter
			// later receives an empty list.
			if (cursor.moveToFirst()) {
				
				do {
					
					String audioName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
					String audio_path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

					long audioDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
					// Minutes are not wrapped at 60, so 125,000 ms gives "02:05" and 3,723,456 ms
					// gives "62:03".
					String audio_duration = String.format("%02d:%02d",

					TimeUnit.MILLISECONDS.toMinutes(audioDuration),
							TimeUnit.MILLISECONDS.toSeconds(audioDuration)
									- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(audioDuration)));

					int audioSize = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));

					Log.e("", "name " + audioName);
					Log.e("", "vid duration" + audio_duration);

					Log.e("", "vid size" + formatFileSize(audioSize, true));

					Long album_id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
					Log.e("", "===album id"+album_id);
					
					// Each row keeps its display name, file path, mm:ss duration, SI size string
					// and album id, with 0 and false as its remaining values.
					AudioItem audioItemValues = new AudioItem(audioName, audio_path, audio_duration, formatFileSize(audioSize, true),
							0, false, album_id);
					audioItems.add(audioItemValues);

				} while (cursor.moveToNext());
			}
			// The task always reports true, and the result is only passed through to
			// onAudiosLoaded.
			return true;
		}

		protected void onAudiosLoaded(Boolean res) {

			// The null and isShowing checks keep dismiss from running on a dialog that was never
			// shown or is already gone.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			AudioListAdapter adapter = new AudioListAdapter(ChooseAudioActivity.this, audioItems);
			listView.setAdapter(adapter);

		}

		@Override
		protected void onPostExecute(Boolean result) {
			onAudiosLoaded(result);
		}
	}
}
