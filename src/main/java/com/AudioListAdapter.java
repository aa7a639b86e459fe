/*
 * Fills each media row with an AudioItem's name, duration and size, and hands the position of a
 * tapped row to the owning ChooseAudioActivity, whose selectAudio decides what choosing means.
 */
package com;

import android.view.View;

import com.mivevia.audiovideomixer.R;
import com.mivevia.audiovideomixer.ui.ChooseAudioActivity;

import java.util.ArrayList;

/**
 * Rows of ChooseAudioActivity: name, duration and size; a tap chooses the audio
 *
 */
public class AudioListAdapter extends MediaListAdapter<AudioItem> {

	private final ChooseAudioActivity activity;

	public AudioListAdapter(ChooseAudioActivity activity, ArrayList<AudioItem> items) {
		super(activity, items, R.layout.item_media);
		this.activity = activity;
	}

	@Override
	void bindRow(View row, AudioItem item, int position) {
		setText(row, R.id.txtName, item.getName());
		setText(row, R.id.txtDuration, item.getDuration());
		setText(row, R.id.txtSize, item.getSize());
	}

	@Override
	void onRowClick(int position) {
		// The position indexes the list the activity passed in, so it matches only while that list
		// is unchanged.
		activity.selectAudio(position);
	}
}
