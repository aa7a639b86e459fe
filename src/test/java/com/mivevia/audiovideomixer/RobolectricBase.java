/*
 * Base class for Robolectric tests of the app's screens. Before each test it registers
 * MediaStoreProvider under the "media" authority and makes shadowed AsyncTasks run on an inline
 * executor. Tests call addMedia to put a playable file under external storage. That file is a copy
 * of one generated by ffmpeg, made once per JVM and cached. addMedia also inserts the file's row
 * and registers its duration with ShadowMediaPlayer. idleUntil waits for work that finishes on
 * other threads, and text reads a TextView by id.
 */
package com.mivevia.audiovideomixer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.mivevia.audiovideomixer.stubs.MediaStoreProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** Runs the app's screens with the media store stand-in, AsyncTasks inline, and real media files made by ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricBase {

    /**
     * Durations in milliseconds. They must match the "-t" seconds (2 and 3) given to ffmpeg in
     * made, because both the store row and the ShadowMediaPlayer info report these constants
     * rather than a length measured from the file.
     */
    static final long VIDEO_MS = 2000, AUDIO_MS = 3000;

    @Before
    public void setUpHost() {
        // "media" is the authority of the MediaStore content URIs, so resolver calls on those URIs
        // reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The inline executor runs AsyncTask background work on the calling thread instead of a
        // pool.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** A 2 s mp4 with a picture, or a 3 s AAC audio, at path under external storage, with its media store row. */
    static File addMedia(Uri table, String path, long dateTaken) throws Exception {
        // Any table other than the external video one is treated as audio: for example, the audio
        // table gets the .m4a copy and 3000 ms.
        boolean video = table.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates nested folders in a path such as "Movies/a.mp4". The result is ignored, so
        // folders that already exist are fine.
        file.getParentFile().mkdirs();
        // REPLACE_EXISTING lets a test add the same path twice without failing.
        Files.copy(made(video).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        // The video DURATION column name is the same "duration" column that audio rows use.
        row.put(MediaStore.Video.Media.DURATION, video ? VIDEO_MS : AUDIO_MS);
        // dateTaken fills both date columns, so sorting by either one gives the same order.
        row.put(MediaStore.MediaColumns.DATE_ADDED, dateTaken);
        row.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
        // Registers a MediaInfo for this path so a MediaPlayer given it reports the same duration.
        // The second argument, 0, is the preparation delay in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) (video ? VIDEO_MS : AUDIO_MS), 0));
        return file;
    }

    /**
     * One cached temp file per kind, shared by every test class in the JVM.
     */
    private static File madeVideo, madeAudio;

    /**
     * Synchronized so two callers never both generate the same kind. Example: the first video call
     * runs ffmpeg with testsrc at 64x64 and 10 fps for 2 s, encoded as mpeg4, and every later call
     * returns that same file.
     */
    private static synchronized File made(boolean video) throws IOException, InterruptedException {
        File file = video ? madeVideo : madeAudio;
        if (file == null) {
            file = File.createTempFile("made", video ? ".mp4" : ".m4a");
            // lavfi generates the source, so no input file is needed. "-y" lets ffmpeg overwrite
            // the empty file createTempFile has just made instead of stopping to ask.
            run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", video ? "testsrc=size=64x64:rate=10" : "sine",
                    "-t", video ? "2" : "3", video ? "-c:v" : "-c:a", video ? "mpeg4" : "aac", file.getAbsolutePath());
            // Cached only after run has passed its exit check. If ffmpeg fails, the assertion
            // throws, the field stays null, and the next call tries again.
            if (video) madeVideo = file; else madeAudio = file;
        }
        return file;
    }

    static String run(String... command) throws IOException, InterruptedException {
        // Merging stderr into stdout means the single read below drains all output. Reading it
        // fully before waitFor keeps the process from blocking on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        // A nonzero exit fails the test, with ffmpeg's output as the message.
        assertTrue(output, process.waitFor() == 0);
        return output;
    }

    /** Runs the main looper until condition holds, for work that ends on another thread. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of a 50 ms sleep, about 15 s in all. Sleeping gives the other thread
        // time, and idle then runs whatever it posted to the main looper. A condition that is
        // already true skips the loop.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the time runs out, this fails the test.
        assertTrue(condition.getAsBoolean());
    }

    static String text(Activity activity, int id) {
        // Throws if the id is absent or the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
