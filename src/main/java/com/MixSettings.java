package com;

/**
 * The video to mix and the slice of it that is kept, in milliseconds
 *
 */
public class MixSettings {

	private String songPath;
	/**
	 * Both bounds default to 0 until set.
	 */
	private int startMs;
	private int endMs;

	public String getSongPath() {
		return songPath;
	}

	public void setSongPath(String songPath) {
		this.songPath = songPath;
	}

	public int getStartMs() {
		return startMs;
	}

	public void setStartMs(int startMs) {
		this.startMs = startMs;
	}

	public int getEndMs() {
		return endMs;
	}

	public void setEndMs(int endMs) {
		this.endMs = endMs;
	}
}
