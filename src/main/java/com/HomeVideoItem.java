package com;

import android.graphics.Bitmap;

/**
 * A saved video, as listed in HomeActivity
 *
 */
public class HomeVideoItem {

	private final String name;
	private final String uri;
	private final String path;
	private final String duration;
	private final String longDuration;
	private final Bitmap thumbnail;

	public HomeVideoItem(String name, String uri, String path, String duration, String longDuration, Bitmap thumbnail) {
		this.name = name;
		this.uri = uri;
		this.path = path;
		this.duration = duration;
		this.longDuration = longDuration;
		this.thumbnail = thumbnail;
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
