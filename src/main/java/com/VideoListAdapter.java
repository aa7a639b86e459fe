/*
 * Fills each media row with a VideoItem's name, duration and size, and hands the position of a
 * tapped row to the owning ChooseVideoActivity through selectVideo.
 */
package com;

import android.view.View;

import com.mivevia.audiovideomixer.R;
import com.mivevia.audiovideomixer.ui.ChooseVideoActivity;

import java.util.ArrayList;

/**
 * Rows of ChooseVideoActivity: name, duration and size; a tap opens the video in the mixer
 *
 */
public class VideoListAdapter extends MediaListAdapter<VideoItem> {

	private final ChooseVideoActivity activity;

	public VideoListAdapter(ChooseVideoActivity activity, ArrayList<VideoItem> items) {
		super(activity, items, R.layout.item_media);
		this.activity = activity;
	}

	@Override
	void bindRow(View row, VideoItem item, int position) {
		setText(row, R.id.txtName, item.name);
		setText(row, R.id.txtDuration, item.duration);
		setText(row, R.id.txtSize, item.size);
	}

	@Override
	void onRowClick(int position) {
		// The position indexes the list the activity passed in.
		activity.selectVideo(position);
	}
}
