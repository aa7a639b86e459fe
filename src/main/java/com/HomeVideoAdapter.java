package com;

import android.view.View;

import com.mivevia.audiovideomixer.R;
import com.mivevia.audiovideomixer.ui.HomeActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of HomeActivity: name and duration, and a button for the options popup; a tap plays the video
 *
 */
public class HomeVideoAdapter extends MediaListAdapter<HomeVideoItem> {

	private final HomeActivity activity;

	public HomeVideoAdapter(HomeActivity activity, ArrayList<HomeVideoItem> items) {
		super(activity, items, R.layout.item_home_video);
		this.activity = activity;
	}

	/**
	 * Deletes the video's file and takes its row out of the list on screen
	 */
	public static void deleteVideo(String path, int position) {
		new File(path).delete();
		// Changes the adapter held in HomeActivity's static field, not this instance; position
		// must index that list.
		HomeActivity.adapter.items.remove(position);
		HomeActivity.adapter.notifyDataSetChanged();
	}

	@Override
	void bindRow(View row, final HomeVideoItem item, final int position) {
		setText(row, R.id.txtName, item.getName());
		setText(row, R.id.txtDuration, item.getDuration());
		row.findViewById(R.id.imgbtn_options).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the position bound with this row, so a delete from the popup removes the
				// matching row.
				activity.showPopupMenu(v, item.getName(), item.getPath(), position);
			}
		});
	}

	@Override
	void onRowClick(int position) {
		activity.playVideo(position);
	}
}
