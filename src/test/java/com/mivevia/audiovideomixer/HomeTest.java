/*
 * Robolectric tests of HomeActivity. openHome adds two videos in the "Add Audio To Video" folder,
 * removes the file of one, adds a third video under DCIM, builds the activity and idles the main
 * looper so the list fills. The tests check that only the mix whose file still exists is listed,
 * with its name and mm:ss duration, and that a tap or the popup's Play starts VideoPlayerActivity
 * with the file path in "song". They also check that Edit opens AudioVideoMixActivity, that Share
 * sends an ACTION_SEND intent with a content uri and a read grant, and that Delete removes both
 * the file and the row.
 */
package com.mivevia.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mivevia.audiovideomixer.ui.AudioVideoMixActivity;
import com.mivevia.audiovideomixer.ui.HomeActivity;
import com.mivevia.audiovideomixer.ui.VideoPlayerActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

public class HomeTest extends RobolectricBase {

    private File saved;
    private HomeActivity home;
    private ListView list;

    /** Two saved mixes, one of whose files is gone, and a video outside the folder. */
    private void openHome() throws Exception {
        saved = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Add Audio To Video/Mix_2.mp4", 2000);
        File gone = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Add Audio To Video/Mix_1.mp4", 1000);
        // The file is removed only after its media entry is added, so the expected count of 1
        // requires the home list to skip entries whose file is gone.
        assertTrue(gone.delete());
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/clip.mp4", 3000);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs whatever the activity posted to the main thread during setup before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        list = home.findViewById(R.id.listview);
    }

    private String nextSong(Class<?> screen) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Also asserts which screen was started, then returns the path for the caller to compare.
        return intent.getStringExtra("song");
    }

    @Test
    public void listsTheSavedVideosThatExistAndPlaysOne() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Add Audio To Video");
        openHome();
        assertTrue(folder.isDirectory());
        // Only Mix_2 counts: Mix_1's file is gone and clip.mp4 lies outside the folder.
        assertEquals(1, list.getCount());
        assertEquals("Mix_2.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.txtName)).getText().toString());
        assertEquals("00:02", ((TextView) list.getChildAt(0).findViewById(R.id.txtDuration)).getText().toString());

        list.getChildAt(0).performClick();
        assertEquals(saved.getAbsolutePath(), nextSong(VideoPlayerActivity.class));
    }

    @Test
    public void optionsPlayEditShareAndDelete() throws Exception {
        openHome();
        list.getChildAt(0).findViewById(R.id.imgbtn_options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // Joining the titles checks all four items and their order in a single assertion.
        assertEquals("Play Edit Share Delete", menu.getItem(0).getTitle() + " " + menu.getItem(1).getTitle() + " "
                + menu.getItem(2).getTitle() + " " + menu.getItem(3).getTitle());
        // Calling the popup's listener directly runs each option without any UI clicks on the
        // menu.
        PopupMenu.OnMenuItemClickListener options = shadowOf(popup).getOnMenuItemClickListener();

        options.onMenuItemClick(menu.findItem(R.id.menu_play));
        assertEquals(saved.getAbsolutePath(), nextSong(VideoPlayerActivity.class));
        options.onMenuItemClick(menu.findItem(R.id.menu_edit));
        assertEquals(saved.getAbsolutePath(), nextSong(AudioVideoMixActivity.class));

        options.onMenuItemClick(menu.findItem(R.id.menu_share));
        // The started intent carries the actual ACTION_SEND intent as its EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivevia.audiovideomixer.provider", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith("/Add Audio To Video/Mix_2.mp4"));
        // Without this flag the receiving app could not read the provider's uri.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        options.onMenuItemClick(menu.findItem(R.id.menu_delete));
        assertFalse(saved.exists());
        // Idling lets the list react to the removal, so its child count drops to 0 along with its
        // count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCount());
        assertEquals(0, list.getChildCount());
    }
}
