package com.mivevia.audiovideomixer.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The slice bar of the chosen audio
 *
 */
public class AudioSliceSeekBar extends VideoSliceSeekBar {

	/**
	 * This constructor is the one used when the view is inflated from XML.
	 */
	public AudioSliceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
