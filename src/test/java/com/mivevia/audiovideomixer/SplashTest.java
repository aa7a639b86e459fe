/*
 * Tests the splash screen. It shows the version and hides the action bar. Between 2000 and 2200 ms
 * of main-looper time after setup, it starts StartRealAppActivity and finishes itself. Pressing
 * back before then means nothing is started.
 */
package com.mivevia.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivevia.audiovideomixer.startcall.StartRealAppActivity;
import com.mivevia.audiovideomixer.ui.MainStartActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends RobolectricBase {

    @Test
    public void showsVersionThenOpensStartScreenAfterAWhile() {
        MainStartActivity splash = Robolectric.buildActivity(MainStartActivity.class).setup().get();
        assertEquals("1.0.0.0.3", text(splash, R.id.dVersion));
        assertFalse(splash.getSupportActionBar().isShowing());

        // After exactly 2000 ms nothing has been started yet, so the switch is scheduled later
        // than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // 200 ms more brings the start, which bounds the delay to more than 2000 ms and at most
        // 2200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(StartRealAppActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backBeforeThenCancelsTheSwitch() {
        MainStartActivity splash = Robolectric.buildActivity(MainStartActivity.class).setup().get();
        splash.onBackPressed();
        // 5 s is well past the 2.2 s bound, so a switch still pending after back would have run by
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
