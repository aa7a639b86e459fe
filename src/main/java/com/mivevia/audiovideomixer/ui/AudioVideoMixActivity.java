/*
 * Screen that plays a chosen video, lets the user trim it with a slice seek bar, pick an audio
 * file, trim that too, and then write both into a new MP4 through an ffmpeg command. The video
 * path arrives as the "song" intent extra. The picked audio comes from the static SelectionState.
 * When SelectionState.state is 1, onResume loads SelectionState.audioPath into a MediaPlayer.
 * Static view and player fields are shared with MixProgressHandler, which polls every 50 ms while
 * playback runs, moves both seek bars and stops at the video slice's right edge. The done menu
 * item starts MixSaveTask, which builds the ffmpeg arguments from mixSettings and the audio slice
 * and opens VideoPlayerActivity on success.
 */
package com.mivevia.audiovideomixer.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.SelectionState;
import com.MixSettings;
import com.BaseActivity;
import com.FFmpegExecuteListener;
import com.FFmpegExecutor;
import com.FFmpegInitListener;
import com.FFmpegExecuteException;
import com.FFmpegInitException;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.material.snackbar.Snackbar;
import com.mivevia.audiovideomixer.R;
import com.mivevia.audiovideomixer.views.AudioSliceSeekBar;
import com.mivevia.audiovideomixer.views.VideoSliceSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AudioVideoMixActivity extends BaseActivity {


    /**
     * Audio player for the picked track; it is null until onResume loads an audio file, and it is
     * released and nulled on back, home and the close button.
     */
    static MediaPlayer mediaPlayer;
    static View playButton;
    static LinearLayout audioSelectLayout;
    static VideoView videoView;
    static AudioSliceSeekBar audioSeekBar;
    static VideoSliceSeekBar videoSeekBar;
    static LinearLayout addLayout;
    /**
     * Tracks the play/pause button's look, not VideoView.isPlaying(). The click handler flips it
     * before toggleVideoPlayback checks the real playback state.
     */
    static Boolean isVideoPlaying = false;
    private static TextView audioNameText, endAudioText, startAudioText;
    /**
     * A single handler created once per class load. It is static so the static nested class can
     * reach the static views without holding the activity.
     */
    private static MixProgressHandler progressHandler = new MixProgressHandler();
    Context context;
    ImageButton closeButton;
    ImageView thumbnailView;
    Button addButton;
    ImageButton otherAddButton;
    FFmpegExecutor ffmpegExecutor;
    String outputPath;
    NativeBannerAd nativeBannerAd;
    TextView fileNameText;
    private TextView leftPointer;
    private TextView rightPointer;
    private ProgressDialog progressDialog;
    /**
     * Holds the video path and the selected video slice in milliseconds. The video seek bar writes
     * it and MixSaveTask reads it. onCreate may replace it with the object returned by
     * getLastNonConfigurationInstance.
     */
    private MixSettings mixSettings = new MixSettings();
    private Menu optionsMenu;

    /**
     * Turns milliseconds into zero-padded minutes and leftover seconds; for 125000 ms, minutes is
     * 2 and seconds 125 - 120 = 5, giving "02:05". Minutes are not wrapped at 60, so 3,700,000 ms
     * gives "61:40".
     */
    @SuppressLint("NewApi")
    public static String formatTime(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Gives the same result as the one-argument form; the boolean does not change the output.
     */
    @SuppressLint("NewApi")
    public static String formatTime(long millis, boolean b) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Requests a native banner ad with the id in R.string.native_banner. It loads asynchronously,
     * and the listener fills R.id.native_ad_container only if loading succeeds.
     */
    private void loadNativeAd() {

        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.native_banner));
        nativeBannerAd.setAdListener(new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                try {
                    // On error both the loading and failed views are hidden; the try guards
                    // against these ids missing from the layout.
                    findViewById(R.id.txtLoading).setVisibility(View.GONE);
                    findViewById(R.id.failed).setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // An invalidated ad is skipped, so nothing is added to the container.
                if (ad.isAdInvalidated()) {
                    return;
                }
                try {
                    findViewById(R.id.txtLoading).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Inflate Native Banner Ad into Container
                View adView = NativeBannerAdView.render(AudioVideoMixActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_50);

                LinearLayout nativeAdContainer = findViewById(R.id.native_ad_container);
                nativeAdContainer.addView(adView);

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }
        });
        nativeBannerAd.loadAd();
    }

    /**
     * Assigns the static view fields. They must be set before setupVideoListeners, the handler or
     * onResume touch them, so onCreate calls this first.
     */
    private void bindViews() {
        leftPointer = findViewById(R.id.left_pointer);
        rightPointer = findViewById(R.id.right_pointer);
        audioSeekBar = findViewById(R.id.audioSeekBar);
        videoSeekBar = findViewById(R.id.seekBar1);
        videoView = findViewById(R.id.videoView1);
        thumbnailView = findViewById(R.id.ivScreen);
        playButton = findViewById(R.id.btnPlayVideo);
        startAudioText = findViewById(R.id.tvStartAudio);
        endAudioText = findViewById(R.id.tvEndAudio);
        audioNameText = findViewById(R.id.audio_name);
    }

    /**
     * Wires the video view, its seek bar and the play button, then sets the video path. Setting
     * the path prepares the video again, and the prepared callback resets the slice to the full
     * duration. It is called from onCreate, from onResume (twice when audio is loaded) and from
     * the close button.
     */
    private void setupVideoListeners() {

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                thumbnailView.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.ic_play);
                isVideoPlaying = false;
            }
        });
        // Only after the video is prepared is its duration known. That is why the slice listener
        // and the seek bar range are set up here.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(final MediaPlayer videoPlayer) {
                videoSeekBar.setSeekBarChangeListener(new VideoSliceSeekBar.OnSliceChangeListener() {
                    @Override
                    public void onSliceChanged(int startValue, int endValue) {

                        // Dragging the left thumb scrubs the video to the new start. Moving the
                        // right thumb only changes the stored end.
                        if (videoSeekBar.getSelectedThumb() == VideoSliceSeekBar.SELECT_THUMB_LEFT) {
                            videoView.seekTo(videoSeekBar.getLeftProgress());
                        }

                        leftPointer.setText(ChooseVideoActivity.formatDuration(startValue, false));
                        rightPointer.setText(ChooseVideoActivity.formatDuration(endValue, false));
                        // These millisecond bounds are what MixSaveTask later divides into whole
                        // seconds for the ffmpeg -ss and -t values.
                        mixSettings.setStartMs(startValue);
                        mixSettings.setEndMs(endValue);

                        // Refresh audio
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.seekTo(audioSeekBar.getLeftProgress());
                            audioSeekBar.setPlaybackPosition(audioSeekBar.getLeftProgress());
                            mediaPlayer.start();
                        }

                        // With audio picked, the video's own sound is muted so only the chosen
                        // track is heard in preview.
                        if (SelectionState.state == 1) {
                            videoPlayer.setVolume(0, 0);
                        }

                    }
                });
                // The slice spans the whole video at first, with a minimum gap of 0, so start and
                // end may meet.
                videoSeekBar.setMaxValue(videoPlayer.getDuration());
                videoSeekBar.setLeftProgress(0);
                videoSeekBar.setRightProgress(videoPlayer.getDuration());
                videoSeekBar.setProgressMinDiff(0);

            }

        });
        // Path from mixSettings, which onCreate filled from the "song" extra or from the restored
        // instance.
        videoView.setVideoPath(mixSettings.getSongPath());
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The audio is started before toggleVideoPlayback runs. On a start, its
                // isPlaying() check is then true and the audio is moved to its slice start; on a
                // pause, that method pauses it again.
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }

                if (isVideoPlaying) {
                    thumbnailView.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.ic_play);
                    isVideoPlaying = false;
                } else {
                    thumbnailView.setVisibility(View.GONE);
                    playButton.setBackgroundResource(R.drawable.ic_pause);
                    isVideoPlaying = true;
                }
                toggleVideoPlayback();
            }
        });
        // Registering a second completion listener replaces the first one on the VideoView; the
        // same reset of thumbnail, icon and flag runs when the video ends.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                thumbnailView.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.ic_play);
                isVideoPlaying = false;
            }
        });

    }

    /**
     * Pauses or resumes based on the VideoView's real state. A pause blocks slice dragging on the
     * video bar. A resume always replays from the slice start and starts the progress polling.
     */
    private void toggleVideoPlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            videoSeekBar.setSliceBlocked(true);
            videoSeekBar.refresh();
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        } else {
            videoView.seekTo(videoSeekBar.getLeftProgress());
            videoView.start();
            // The bar's marker is set at once, so it shows the start before the first handler tick
            // moves it.
            videoSeekBar.setPlaybackPosition(videoSeekBar.getLeftProgress());

            // scheduleUpdate does nothing if an update is already queued, so repeated resumes do
            // not stack polling loops.
            progressHandler.scheduleUpdate();
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(audioSeekBar.getLeftProgress());
                    audioSeekBar.setPlaybackPosition(audioSeekBar.getLeftProgress());
                    mediaPlayer.start();
                }
            }
        }
    }

    /**
     * Finds the video in MediaStore by a LIKE match on its file path, newest _ID first, and shows
     * that row's mini thumbnail. If no row matches, the current image stays. The cursor from
     * managedQuery is managed by the activity.
     */
    public void loadThumbnail(Context context, String path) {
        String[] videoProjection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.ALBUM};
        Cursor c = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, MediaStore.Video.Media.DATA + "  like ?", new String[]{"%" + path + "%"}, " " + MediaStore.Video.Media._ID + " DESC");
        if (c.moveToFirst()) {
            thumbnailView.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID)), MediaStore.Video.Thumbnails.MINI_KIND, null));
        }
    }

    /**
     * Gets the shared executor and starts its setup. The callbacks are empty, so the screen does
     * not wait for setup. An FFmpegInitException is caught with nothing done, and a later execute
     * call in MixSaveTask reports its own failure through FFmpegExecuteException.
     */
    void initFfmpeg() {
        ffmpegExecutor = FFmpegExecutor.getInstance(this);
        try {
            ffmpegExecutor.initialize(new FFmpegInitListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegInitException e) {
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SelectionState.state = 0;
        SelectionState.audioPath = "";
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoaudiomix);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        otherAddButton = findViewById(R.id.imgbtn_otheradd);
        initFfmpeg();

        loadNativeAd();
        SelectionState.state = 0;
        SelectionState.audioPath = "";
        isVideoPlaying = false;
        context = this;
        addLayout = findViewById(R.id.lnr_imgbtnadd);
        audioSelectLayout = findViewById(R.id.lnr_audio_select);
        addButton = findViewById(R.id.imgbtn_add);
        fileNameText = findViewById(R.id.textfilename);
        bindViews();
        // A restored MixSettings keeps the slice across a configuration change. Otherwise the
        // "song" extra must be present, or the bundle lookup fails.
        Object restored = getLastNonConfigurationInstance();
        if (restored != null) {
            mixSettings = (MixSettings) restored;
        } else {
            Bundle bundle = getIntent().getExtras();
            mixSettings.setSongPath(bundle.getString("song"));
            // The name shown is the part after the last "/"; for "/sdcard/Movies/clip.mp4" it
            // shows "clip.mp4".
            String[] arr = bundle.getString("song").split("/");
            fileNameText.setText(arr[arr.length - 1]);

        }
        setupVideoListeners();
        // Both add buttons open ChooseAudioActivity. The result comes back through SelectionState,
        // which onResume reads when this screen returns.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AudioVideoMixActivity.this, ChooseAudioActivity.class));
            }
        });
        otherAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AudioVideoMixActivity.this, ChooseAudioActivity.class));
            }
        });
        closeButton = findViewById(R.id.imgbtn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addLayout.setVisibility(View.VISIBLE);
                audioSelectLayout.setVisibility(View.GONE);
                SelectionState.state = 0;
                // optionsMenu is null until onCreateOptionsMenu runs, so this line needs the menu
                // to exist already.
                optionsMenu.findItem(R.id.menu_videodone).setVisible(false);

                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setBackgroundResource(R.drawable.ic_play);
                    playButton.setVisibility(View.VISIBLE);
                    isVideoPlaying = false;
                }
                SelectionState.audioPath = "";
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                setupVideoListeners();

            }
        });
        // A failed thumbnail lookup is ignored so the rest of the screen still works.
        try {
            loadThumbnail(getApplicationContext(), mixSettings.getSongPath());
        } catch (Exception ig) {
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the close button and onResume can show or hide the done item as audio is added
        // or removed.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeBannerAd != null)
            nativeBannerAd.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow does the same cleanup as back, releasing and nulling the player, then
            // finishes.
            case android.R.id.home:
                SelectionState.state = 0;
                SelectionState.audioPath = "";
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        Log.e("", "back  button working...");

                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                finish();
                return true;
            case R.id.menu_videodone:
                // Both players are paused before saving so preview playback does not run during
                // the export.
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                // Saving requires a chosen audio path; an empty path shows a short message instead
                // of starting MixSaveTask.
                if (!SelectionState.audioPath.equals("")) {
                    new MixSaveTask().execute();
                } else {
                    Snackbar.make(findViewById(R.id.llMain), "Select Audio First", Snackbar.LENGTH_SHORT).show();
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            setupVideoListeners();

            if (SelectionState.state == 1) {
                thumbnailView.setVisibility(View.VISIBLE);
                audioSeekBar.refresh();
                optionsMenu.findItem(R.id.menu_videodone).setVisible(true);
                // Any earlier player is released before a new one is made, so re-entering with
                // audio does not hold two players.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                playButton.setBackgroundResource(R.drawable.ic_play);
                isVideoPlaying = false;
                setupVideoListeners();
                addLayout.setVisibility(View.GONE);
                audioSelectLayout.setVisibility(View.VISIBLE);
                try {
                    audioNameText.setText(SelectionState.audioName);
                    // prepare() runs synchronously on the UI thread. If it fails, the exception is
                    // logged and the player stays unprepared.
                    mediaPlayer.setDataSource(SelectionState.audioPath);
                    mediaPlayer.prepare();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer player) {
                        // Dragging the audio left thumb seeks the player. If the video is playing,
                        // it is restarted from its slice start and polling is scheduled, so audio
                        // and video change together.
                        audioSeekBar.setSeekBarChangeListener(new AudioSliceSeekBar.OnSliceChangeListener() {
                            @Override
                            public void onSliceChanged(int startValue, int endValue) {
                                if (audioSeekBar.getSelectedThumb() == AudioSliceSeekBar.SELECT_THUMB_LEFT) {
                                    mediaPlayer.seekTo(audioSeekBar.getLeftProgress());
                                }
                                startAudioText.setText(formatTime(startValue, true));
                                endAudioText.setText(formatTime(endValue, true));
                                if (videoView != null) {
                                    if (videoView.isPlaying()) {
                                        videoView.seekTo(videoSeekBar.getLeftProgress());
                                        videoView.start();
                                        videoSeekBar.setPlaybackPosition(videoSeekBar.getLeftProgress());
                                        progressHandler.scheduleUpdate();
                                    }
                                }
                            }
                        });
                        // The audio slice covers the whole track at first; the end label shows its
                        // full length.
                        audioSeekBar.setMaxValue(player.getDuration());
                        audioSeekBar.setLeftProgress(0);
                        audioSeekBar.setRightProgress(player.getDuration());
                        audioSeekBar.setProgressMinDiff(0);
                        startAudioText.setText("00:00");
                        try {
                            endAudioText.setText(formatTime(player.getDuration()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                // Returning true marks the error as handled, so the player does not go on to its
                // completion callback.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return true;
                    }
                });
            } else {
                // With no audio picked, the screen resets to the add state and clears any leftover
                // selection.
                playButton.setBackgroundResource(R.drawable.ic_play);
                isVideoPlaying = false;
                SelectionState.state = 0;
                SelectionState.audioPath = "";
                optionsMenu.findItem(R.id.menu_videodone).setVisible(false);
                addLayout.setVisibility(View.VISIBLE);
                audioSelectLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Drives the playback markers. Each message updates both seek bars and then reposts itself 50
     * ms later while the video plays and is before the slice's right edge; otherwise it stops
     * playback and unblocks the slices.
     */
    static class MixProgressHandler extends Handler {
        /**
         * True while a message or delayed runnable is queued. It keeps scheduleUpdate from
         * starting a second loop.
         */
        private boolean updatePending = false;
        private Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                scheduleUpdate();
            }
        };

        private MixProgressHandler() {
        }

        private void scheduleUpdate() {
            if (!updatePending) {
                updatePending = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // The flag is cleared first, so the updateRunnable posted below can schedule the next
            // tick.
            updatePending = false;
            videoSeekBar.setPlaybackPosition(videoView.getCurrentPosition());
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    audioSeekBar.setPlaybackPosition(mediaPlayer.getCurrentPosition());
                }
            }

            // For example, with a right edge at 30000 ms and the position at 29980, one more tick
            // is posted; at 30010 the else branch pauses the video.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < videoSeekBar.getRightProgress()) {
                postDelayed(updateRunnable, 50);
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    // Only the button's visibility and the flag change here; the icon is left as
                    // it was.
                    playButton.setVisibility(View.VISIBLE);
                    isVideoPlaying = false;
                }
                videoSeekBar.setSliceBlocked(false);
                videoSeekBar.refresh();
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        // The audio bar is unblocked only when the player was still playing at
                        // this point.
                        audioSeekBar.setSliceBlocked(false);
                        audioSeekBar.refresh();
                    }
                }
            }
        }
    }

    /**
     * Builds and runs the export. onPreExecute runs on the UI thread: it shows a dialog that
     * cannot be dismissed, reads the audio slice start and creates the output path. doInBackground
     * only builds the argument array. onPostExecute passes it to the executor, whose callbacks
     * close the dialog.
     */
    class MixSaveTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Audio slice start in milliseconds, copied from the audio seek bar in onPreExecute; it
         * stays 0 if that bar is null.
         */
        int startOffset = 0;
        String[] ffmpegArgs;

        private MixSaveTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Integer division drops fractions: a 12500 to 40900 ms slice gives start 12 and end
            // 40, so the clip runs 28 s.
            int startSec = mixSettings.getStartMs() / 1000;
            int endSec = mixSettings.getEndMs() / 1000;
            // For a startOffset of 3700 ms this gives 3, so the audio is read from its third
            // second.
            int offsetSec = startOffset / 1000;

            String videoFilePath = mixSettings.getSongPath();

            // ffmpeg arguments: -y overwrites the output. The first input is the video, read from
            // startSec for (endSec - startSec) seconds. The second input is the audio, seeked to
            // offsetSec. The map options take stream 0 of each input, and both codecs are copied
            // without re-encoding. The output is limited to the same length as the video slice and
            // written to outputPath.
            ffmpegArgs = new String[]{
                    "-y",
                    "-ss", "" + startSec,
                    "-t", "" + (endSec - startSec),
                    "-i", videoFilePath,
                    "-ss", "" + offsetSec,
                    "-i", SelectionState.audioPath,
                    "-map", "0:0",
                    "-map", "1:0",
                    "-acodec", "copy",
                    "-vcodec", "copy",
                    "-ss", "0",
                    "-t", "" + (endSec - startSec),
                    outputPath

            };
            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {

            try {
                // The executor reports back through this listener, and each result path closes the
                // progress dialog.
                ffmpegExecutor.execute(ffmpegArgs, new FFmpegExecuteListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String message) {
                        progressDialog.dismiss();
                        // On success, the mixed file opens in VideoPlayerActivity with state "1";
                        // CLEAR_TOP removes activities above it if it is already in the task.
                        Intent intent = new Intent(AudioVideoMixActivity.this, VideoPlayerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("song", outputPath);
                        intent.putExtra("state", "1");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    @Override
                    public void onProgress(String message) {

                    }

                    @Override
                    public void onFailure(String message) {
                        progressDialog.dismiss();
                        Toast.makeText(context, "Try Again !", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                        progressDialog.dismiss();
                        // On cancel the output path is passed to MediaScannerConnection.scanFile
                        // so the file shows up in the media library if it exists.
                        MediaScannerConnection.scanFile(context, new String[]{outputPath}, new String[]{"mp4"}, null);
                    }
                });
            } catch (FFmpegExecuteException e) {
                // If execute throws, the dialog is closed and a retry message is shown, the same
                // as onFailure.
                progressDialog.dismiss();
                Toast.makeText(context, "Try Again !", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it stays up until one of the executor callbacks
            // or the catch dismisses it.
            progressDialog = new ProgressDialog(AudioVideoMixActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.show();
            if (audioSeekBar != null) {
                startOffset = audioSeekBar.getLeftProgress();
            }
            // First resolves the app folder on external storage and creates it with any missing
            // parents.
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File rootPath = new File(outputPath);
            if (!rootPath.exists()) {
                rootPath.mkdirs();
            }
            // The file name carries the current time in milliseconds, so each export gets a new
            // name, for example "Mix_<millis>.mp4" inside that folder.
            outputPath = rootPath.getAbsolutePath() + "/Mix_" + System.currentTimeMillis() + ".mp4";

        }
    }


}
