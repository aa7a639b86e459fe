/*
 * Runs the app instead of asserting anything. It serves stubs/apps over HTTP on port 8089, points
 * NetworkUtils.apiUrl at that server and registers the stub media provider under the "media"
 * authority. It then starts the launcher activity, advances the main looper 2.2 seconds, starts
 * the activity the first one launched, waits for it to settle and prints the visible text of both
 * screens. The server is stopped even if a step throws.
 */
package com.mivevia.audiovideomixer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.NetworkUtils;
import com.mivevia.audiovideomixer.stubs.AppsServer;
import com.mivevia.audiovideomixer.stubs.MediaStoreProvider;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric from the launcher activity that the manifest names, with the media store and
 * the promoted-apps server of stubs/, and prints each screen it reaches: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        HttpServer server = AppsServer.start(Paths.get("stubs/apps").toAbsolutePath(), 8089);
        try {
            // Set explicitly so the run does not depend on the apps.url system property.
            NetworkUtils.apiUrl = "http://localhost:8089/apps.json";
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.mivevia.audiovideomixer");
            Activity splash = start(launch);
            print(splash.getWindow().getDecorView(), "");
            // Advances the looper's clock so messages the first screen posted with a delay of up
            // to 2.2 s run, and the next screen gets started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
            Activity startScreen = start(shadowOf(splash).getNextStartedActivity());
            // Fifty rounds of a 100 ms real sleep and a looper idle give background threads, such
            // as AppListAdapter's icon downloads, about 5 s to finish and post their results to
            // the main thread.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            print(startScreen.getWindow().getDecorView(), "");
        } finally {
            server.stop(0);
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Categories are printed only when the intent has any, e.g. the launcher category.
        System.out.println("== " + type.getSimpleName() + (intent.getCategories() == null ? "" : " " + intent.getCategories()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view, String indent) {
        // Invisible or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with non-empty text are printed; containers are walked without a line of
        // their own.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
