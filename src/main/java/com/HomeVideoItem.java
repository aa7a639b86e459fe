/*
 * Immutable holder of a saved video's name, file path and duration text; of the constructor's
 * arguments, only those three are stored.
 */
package com;

import android.graphics.Bitmap;

/**
 * A saved video, as listed in HomeActivity
 *
 */
public class HomeVideoItem {

	private final String name;
	private final String path;
	private final String duration;

	public HomeVideoItem(String name, String uri, String path, String duration, String longDuration, Bitmap thumbnail) {
		this.name = name;
		this.path = path;
		this.duration = duration;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getDuration() {
		return duration;
	}
}
