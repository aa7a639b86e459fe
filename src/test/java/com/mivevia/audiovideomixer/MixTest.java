/*
 * Robolectric tests of the mixing flow. They cover choosing a video from the media store (newest
 * first, the app's own folder left out) or through the system picker, and opening it in
 * AudioVideoMixActivity with its path in "song". Also covered are trimming the slice by dragging
 * VideoSliceSeekBar, playing and pausing, and adding or removing an audio through
 * ChooseAudioActivity. The save test checks the output file's streams and length with ffprobe. The
 * failure test checks that a failing run and an executor that cannot start both end with a "Try
 * Again !" toast and no open dialog.
 */
package com.mivevia.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.FFmpegExecuteException;
import com.FFmpegExecuteListener;
import com.FFmpegExecutor;
import com.google.android.material.snackbar.Snackbar;
import com.mivevia.audiovideomixer.ui.AudioVideoMixActivity;
import com.mivevia.audiovideomixer.ui.ChooseAudioActivity;
import com.mivevia.audiovideomixer.ui.ChooseVideoActivity;
import com.mivevia.audiovideomixer.ui.VideoPlayerActivity;
import com.mivevia.audiovideomixer.views.VideoSliceSeekBar;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MixTest extends RobolectricBase {

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each call checks the next
     * screen started.
     */
    private static Intent started(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listview);
        // A null convertView makes the adapter inflate and bind a fresh row, even before the
        // ListView has laid out any children; for MediaListAdapter this also attaches the row's
        // click listener.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ActivityController<AudioVideoMixActivity> mixer(File video) {
        // setup() takes the activity through create, start and resume, with the video path passed
        // the way ChooseVideoActivity passes it.
        return Robolectric.buildActivity(AudioVideoMixActivity.class,
                new Intent().putExtra("song", video.getAbsolutePath())).setup();
    }

    /** The mixer's video as the VideoView reports it prepared. */
    private static void prepare(AudioVideoMixActivity mixer, File video) throws Exception {
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getAbsolutePath());
        player.prepare();
        // Hands a player prepared on the real file to the VideoView's own prepared listener; the
        // pointer texts and slice range checked afterwards depend on this call.
        shadowOf((VideoView) mixer.findViewById(R.id.videoView1)).getOnPreparedListener().onPrepared(player);
    }

    /** Taps the first audio of ChooseAudioActivity, opened from the mixer's add button, and returns to the mixer. */
    private static void chooseAudio(ActivityController<AudioVideoMixActivity> mixer) {
        mixer.get().findViewById(R.id.imgbtn_add).performClick();
        Intent intent = started(mixer.get(), ChooseAudioActivity.class);
        ChooseAudioActivity chooser = Robolectric.buildActivity(ChooseAudioActivity.class, intent).setup().get();
        View row = row(chooser, 0);
        assertEquals("song.m4a", rowText(row, R.id.txtName));
        assertEquals("00:03", rowText(row, R.id.txtDuration));
        row.performClick();
        // A tap on a row is expected to close the chooser.
        assertTrue(chooser.isFinishing());
        // Pausing and resuming the mixer mimics returning from the chooser, so the mixer's resume
        // handling picks up the chosen audio before the looper is idled.
        mixer.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Done item as the action bar shows it, or null */
    private static View done(Activity activity) {
        // The decor view contains the item only while the action bar shows it, so null means it is
        // hidden.
        return activity.getWindow().getDecorView().findViewById(R.id.menu_videodone);
    }

    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // One down, one move and one up at y = 5: on down the bar selects the thumb nearer fromX,
        // and the single move then places that thumb at toX.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 5, 0));
    }

    @Test
    public void listsOtherVideosNewestFirstAndOpensOneInTheMixer() throws Exception {
        File older = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/older.mp4", 1000);
        // Only the two DCIM videos are expected; the mix in the app's folder is left out, and
        // newer, added second, lists first.
        File newer = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/newer.mp4", 2000);
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Add Audio To Video/Mix_1.mp4", 3000);
        ChooseVideoActivity activity = Robolectric.buildActivity(ChooseVideoActivity.class).setup().get();

        assertEquals(2, ((ListView) activity.findViewById(R.id.listview)).getCount());
        View first = row(activity, 0);
        assertEquals("newer.mp4", rowText(first, R.id.txtName));
        assertEquals("00:00:02", rowText(first, R.id.txtDuration));
        // Compared with the activity's own formatter, so the test does not depend on the exact
        // file size.
        assertEquals(ChooseVideoActivity.formatFileSize(newer.length(), true), rowText(first, R.id.txtSize));
        assertEquals("older.mp4", rowText(row(activity, 1), R.id.txtName));
        first.performClick();
        assertEquals(newer.getAbsolutePath(), started(activity, AudioVideoMixActivity.class).getStringExtra("song"));
    }

    @Test
    public void picksAVideoThroughTheSystemPicker() throws Exception {
        File video = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/picked.mp4", 1000);
        ChooseVideoActivity activity = Robolectric.buildActivity(ChooseVideoActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_video_select);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // 201 is the request code the activity expects; receiveResult below finds the request by
        // its chooser intent.
        assertEquals(201, picker.requestCode);
        Intent chooser = picker.intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());

        // The result is the media-store uri with id 1, which has to resolve to picked.mp4's path
        // for the mixer to receive it.
        Uri item = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(item));
        assertEquals(video.getAbsolutePath(), started(activity, AudioVideoMixActivity.class).getStringExtra("song"));
    }

    @Test
    public void showsTheVideoAndTrimsItsSlice() throws Exception {
        File video = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/clip.mp4", 1000);
        AudioVideoMixActivity mixer = mixer(video).get();
        assertEquals("clip.mp4", text(mixer, R.id.textfilename));
        VideoView videoView = mixer.findViewById(R.id.videoView1);
        assertEquals(video.getAbsolutePath(), shadowOf(videoView).getVideoPath());

        prepare(mixer, video);
        assertEquals("00:00:00", text(mixer, R.id.left_pointer));
        assertEquals("00:00:02", text(mixer, R.id.right_pointer));
        VideoSliceSeekBar slice = mixer.findViewById(R.id.seekBar1);
        assertTrue(slice.getWidth() > 0);
        // x = width / 2 is the exact middle of the track, since (W/2 - r) / (W - 2r) = 1/2, so the
        // right thumb becomes half of max; 1000 within 20 means the bar's max is about 2000 after
        // prepare.
        drag(slice, slice.getWidth() - 1, slice.getWidth() / 2f);
        assertEquals(1000, slice.getRightProgress(), 20);
        assertEquals("00:00:01", text(mixer, R.id.right_pointer));
        assertEquals(0, slice.getLeftProgress());
        // From x = 0 the left thumb is nearer; dragged past the right one, it is clamped to
        // rightProgress - progressMinDiff, so equal values mean the mixer sets a min diff of 0.
        drag(slice, 0, slice.getWidth()); // the left thumb stops at the right one, and the video follows it
        assertEquals(slice.getRightProgress(), slice.getLeftProgress());
        assertEquals("00:00:01", text(mixer, R.id.left_pointer));
        // The mixer seeks the video to the left thumb as it moves.
        assertEquals(slice.getLeftProgress(), videoView.getCurrentPosition());

        View play = mixer.findViewById(R.id.btnPlayVideo);
        play.performClick();
        assertEquals(R.drawable.ic_pause, shadowOf(play.getBackground()).getCreatedFromResId());
        assertTrue(videoView.isPlaying());
        videoView.stopPlayback(); // the video plays to its end
        // Calling the completion listener by hand simulates reaching the end; the mixer then shows
        // the ivScreen view and the play icon again.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, mixer.findViewById(R.id.ivScreen).getVisibility());
        assertEquals(R.drawable.ic_play, shadowOf(play.getBackground()).getCreatedFromResId());
        // A play after completion must start again, and the next tap must pause.
        play.performClick();
        assertEquals(R.drawable.ic_pause, shadowOf(play.getBackground()).getCreatedFromResId());
        assertTrue(videoView.isPlaying());
        play.performClick();
        assertEquals(R.drawable.ic_play, shadowOf(play.getBackground()).getCreatedFromResId());
        assertFalse(videoView.isPlaying());
    }

    @Test
    public void addsAndTakesAwayAnAudio() throws Exception {
        File video = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/clip.mp4", 1000);
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/song.m4a", 1000);
        ActivityController<AudioVideoMixActivity> mixer = mixer(video);
        chooseAudio(mixer);
        assertEquals("song.m4a", text(mixer.get(), R.id.audio_name));
        assertEquals(View.VISIBLE, mixer.get().findViewById(R.id.lnr_audio_select).getVisibility());
        assertEquals(View.GONE, mixer.get().findViewById(R.id.lnr_imgbtnadd).getVisibility());
        assertTrue(done(mixer.get()).isShown());
        // The audio player sits in a static field, read by reflection; after the resume the old
        // one must have reached END, i.e. been released.
        MediaPlayer audio = ReflectionHelpers.getStaticField(AudioVideoMixActivity.class, "mediaPlayer");
        mixer.pause().resume(); // back on the screen, a new audio player takes the place of the old one
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(audio).getState());

        // Read again, since the resume put a new player in the field.
        audio = ReflectionHelpers.getStaticField(AudioVideoMixActivity.class, "mediaPlayer");
        mixer.get().findViewById(R.id.imgbtn_close).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(audio).getState());
        assertEquals(View.GONE, mixer.get().findViewById(R.id.lnr_audio_select).getVisibility());
        assertEquals(View.VISIBLE, mixer.get().findViewById(R.id.lnr_imgbtnadd).getVisibility());
        // Idling lets the options menu be rebuilt, so the Done item is gone without an audio.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(done(mixer.get()));
    }

    @Test
    public void doneWithoutAudioAsksForOne() throws Exception {
        File video = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/clip.mp4", 1000);
        AudioVideoMixActivity mixer = mixer(video).get();
        // clickMenuItem runs the item's handler directly, even though the action bar hides Done
        // while no audio is chosen.
        shadowOf(mixer).clickMenuItem(R.id.menu_videodone);
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = mixer.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Select Audio First", snackbar.getText().toString());
    }

    @Test
    public void savesTheVideoWithTheAudioAndPlaysIt() throws Exception {
        File video = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/clip.mp4", 1000);
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/song.m4a", 1000);
        ChooseVideoActivity videos = Robolectric.buildActivity(ChooseVideoActivity.class).setup().get();
        // Going through ChooseVideoActivity gives the mixer the same intent a real tap produces.
        row(videos, 0).performClick();
        ActivityController<AudioVideoMixActivity> mixer = Robolectric.buildActivity(AudioVideoMixActivity.class,
                started(videos, AudioVideoMixActivity.class)).setup();
        prepare(mixer.get(), video);
        VideoSliceSeekBar slice = mixer.get().findViewById(R.id.seekBar1);
        // From x = 0 the left thumb moves to the track's middle, so only the second half of the
        // video is kept.
        drag(slice, 0, slice.getWidth() / 2f); // from 00:00:01 to the end
        chooseAudio(mixer);
        shadowOf(mixer.get()).clickMenuItem(R.id.menu_videodone);
        // Saving finishes off the main thread, so the looper is idled until the mixer starts the
        // next screen.
        idleUntil(() -> shadowOf(mixer.get()).peekNextStartedActivity() != null);

        Intent play = started(mixer.get(), VideoPlayerActivity.class);
        String saved = play.getStringExtra("song");
        File folder = new File(Environment.getExternalStorageDirectory(), "Add Audio To Video");
        assertEquals(folder.getAbsolutePath(), new File(saved).getParent());
        // The name is Mix_ followed by one or more digits.
        assertTrue(new File(saved).getName().matches("Mix_\\d+\\.mp4"));
        // ffprobe prints one codec type per line, so this asserts exactly one video stream
        // followed by one audio stream.
        assertEquals("video\naudio\n", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", saved));
        double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", saved).trim());
        // The kept half should last about 1 s; 0.3 s of slack either way.
        assertEquals(1, seconds, 0.3);

        VideoView player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get()
                .findViewById(R.id.videoView);
        assertEquals(saved, shadowOf(player).getVideoPath());
        // VideoPlayerActivity starts playback from onCreate, with no further call needed.
        assertTrue(player.isPlaying());
    }

    @Test
    public void saysTryAgainWhenFfmpegFails() throws Exception {
        File video = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/clip.mp4", 1000);
        File audio = addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/song.m4a", 1000);
        ActivityController<AudioVideoMixActivity> mixer = mixer(video);
        prepare(mixer.get(), video);
        chooseAudio(mixer);
        // With the audio file gone after choosing it, the ffmpeg run has no input and fails.
        assertTrue(audio.delete());
        shadowOf(mixer.get()).clickMenuItem(R.id.menu_videodone);
        idleUntil(() -> "Try Again !".equals(ShadowToast.getTextOfLatestToast()));
        // Neither a player screen nor a progress dialog may remain after the failure.
        assertNull(shadowOf(mixer.get()).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Replacing the private executor by reflection tests the path where execution cannot start
        // at all, instead of failing while running.
        ReflectionHelpers.setField(mixer.get(), "ffmpegExecutor", new FFmpegExecutor() { // ffmpeg cannot start
            @Override
            public void execute(String[] args, FFmpegExecuteListener listener) throws FFmpegExecuteException {
                throw new FFmpegExecuteException("busy");
            }
        });
        // Reset so the check below sees only the toast from the second attempt.
        ShadowToast.reset();
        shadowOf(mixer.get()).clickMenuItem(R.id.menu_videodone);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Try Again !", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
