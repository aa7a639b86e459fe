package com;

import android.graphics.Bitmap;

/**
 * A video of the media store, as listed in ChooseVideoActivity
 *
 */
public class VideoItem {

	/**
	 * Public final fields, read directly by VideoListAdapter.
	 */
	public final String name;
	public final String path;
	public final String duration;
	public final String size;

	public VideoItem(String name, String uri, String path, String duration, String size, Bitmap thumbnail) {
		this.name = name;
		this.path = path;
		this.duration = duration;
		this.size = size;
	}
}
