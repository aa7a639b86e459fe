/*
 * Immutable holder of an audio's name, file path and display strings for duration and size; of the
 * constructor's arguments, only those four are stored.
 */
package com;

/**
 * An audio of the media store, as listed in ChooseAudioActivity
 *
 */
public class AudioItem {

	private final String name;
	private final String path;
	private final String duration;
	private final String size;

	public AudioItem(String name, String path, String duration, String size, int index, boolean selected, Long albumId) {
		this.name = name;
		this.path = path;
		this.duration = duration;
		this.size = size;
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

	public String getSize() {
		return size;
	}
}
