package com;

/**
 * The audio chosen in ChooseAudioActivity, read by AudioVideoMixActivity (state 1 once an audio is chosen)
 *
 */
public class SelectionState {

	/**
	 * Static, so the choice outlives ChooseAudioActivity finishing.
	 */
	public static int state;
	public static String audioName;
	public static String audioPath = "";
}
