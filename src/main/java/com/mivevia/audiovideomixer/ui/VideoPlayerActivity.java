/*
 * Shows the video whose file path arrives in the "song" extra in a VideoView with a
 * MediaController for play, pause and seeking, and starts playback as soon as the screen is
 * created.
 */
package com.mivevia.audiovideomixer.ui;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.BaseActivity;
import com.mivevia.audiovideomixer.R;

/**
 * Plays the video whose path is given in the extra "song"
 *
 */
public class VideoPlayerActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);

		VideoView videoView = findViewById(R.id.videoView);
		// Without a controller the view would offer no on-screen playback controls.
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("song"));
		videoView.start();
	}
}
