package com.mivevia.audiovideomixer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.AppInfo;
import com.AppListAdapter;
import com.NetworkUtils;
import com.mivevia.audiovideomixer.startcall.StartRealAppActivity;
import com.mivevia.audiovideomixer.stubs.AppsServer;
import com.mivevia.audiovideomixer.ui.AudioVideoMixActivity;
import com.mivevia.audiovideomixer.ui.ChooseVideoActivity;
import com.mivevia.audiovideomixer.ui.HomeActivity;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartScreenTest extends RobolectricBase {

    private static StartRealAppActivity start() {
        // setup runs the activity through create, start and resume. The idle call then drains work
        // posted meanwhile, so assertions see its result.
        StartRealAppActivity activity = Robolectric.buildActivity(StartRealAppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String nextStarted(Activity activity) {
        // Each call takes the next started intent off the queue. Tests also call
        // getNextStartedActivity just to discard one.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void setOffline() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network info, the app takes the offline path that the offline test
        // checks.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void onlineStartOpensVideosAndMyCreationsOpensHome() {
        StartRealAppActivity activity = start();
        // With Robolectric's default connected network, each button starts its screen directly,
        // with no permission request queued first.
        activity.findViewById(R.id.mStart).performClick();
        assertEquals(ChooseVideoActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.mStored).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void rateOpensTheStoreOrSaysThereIsNone() {
        StartRealAppActivity activity = start();
        activity.findViewById(R.id.mRate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.mivevia.audiovideomixer", rate.getDataString());
        // The options menu item must lead to the same URI as the button.
        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        assertEquals(rate.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());

        // With checkActivities on, Robolectric refuses intents that no activity resolves, as on a
        // device without the store. The app reports this with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.mRate).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineStartShowsTheSavedAppsAndAsksForStorageFirst() {
        setOffline();
        // Clearing fetchedApps leaves the saved JSON, with its single entry, as the only list. No
        // server is started for its icon URL.
        StartRealAppActivity.fetchedApps.clear();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("applistmain",
                "[{\"name\":\"Video Cutter\",\"icon\":\"http://localhost:9/icon.png\",\"link\":\"x\"}]").commit();
        StartRealAppActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.mAppList);
        assertEquals("Video Cutter", ((TextView) grid.getChildAt(0).findViewById(R.id.appName)).getText().toString());

        activity.findViewById(R.id.mStored).performClick();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // One request with code 23 asks for both the read and the write permission.
        assertEquals(23, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Robolectric queues the permission request as a started activity. Dropping it leaves only
        // the app's own intents for nextStarted.
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog

        int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(23, storage, new int[] {denied, denied});
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
        // After a denial, a toast is shown and no screen opens.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(23, storage, new int[] {granted, granted});
        assertEquals("Permission granted now you can read the storage", ShadowToast.getTextOfLatestToast());
        // Granting resumes the pending mStored action, which opens HomeActivity.
        assertEquals(HomeActivity.class.getName(), nextStarted(activity));
        // Clicking mStart asks again. The same code 23 now leads to ChooseVideoActivity, so the
        // screen opened depends on the last button, not on the request code.
        activity.findViewById(R.id.mStart).performClick();
        shadowOf(activity).getNextStartedActivity();
        activity.onRequestPermissionsResult(23, storage, new int[] {granted, granted});
        assertEquals(ChooseVideoActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void backAsksBeforeExit() {
        StartRealAppActivity activity = start();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Add Audio To Video", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("If you enjoy"));
        assertEquals("Rate Now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // The neutral button only closes the dialog. idle runs the dismissal posted to the main
        // looper.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A second back press shows a new dialog, and its negative "Exit" button finishes the
        // activity.
        activity.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheOtherPromotedAppsOfTheServer() throws Exception {
        // The path resolves against the working directory. Port 8089 must match apiUrl below.
        HttpServer server = AppsServer.start(Paths.get("stubs/apps").toAbsolutePath(), 8089);
        try {
            // Set before the activity is built, so the list it fetches comes from this server.
            NetworkUtils.apiUrl = "http://localhost:8089/apps.json";
            StartRealAppActivity activity = start();
            RecyclerView grid = activity.findViewById(R.id.mAppList);
            // Rows and icons arrive from other threads, so idleUntil polls until both rows have
            // text and a drawable.
            idleUntil(() -> grid.getChildCount() == 2
                    && ((ImageView) grid.getChildAt(0).findViewById(R.id.appIcon)).getDrawable() != null
                    && ((ImageView) grid.getChildAt(1).findViewById(R.id.appIcon)).getDrawable() != null);
            Set<String> names = new HashSet<>();
            for (int i = 0; i < 2; i++) {
                names.add(((TextView) grid.getChildAt(i).findViewById(R.id.appName)).getText().toString());
                assertTrue(((ImageView) grid.getChildAt(i).findViewById(R.id.appIcon)).getDrawable() != null);
            }
            // Compared as a set because the row order is not fixed.
            assertEquals(Set.of("Video Cutter", "Slideshow Maker"), names);
            assertEquals(View.GONE, activity.findViewById(R.id.txtTitle).getVisibility());
            String saved = PreferenceManager.getDefaultSharedPreferences(activity).getString("applistmain", "");
            // The saved JSON must hold the served apps but never this app's own package id.
            assertTrue(saved, saved.contains("Slideshow Maker") && !saved.contains("com.mivevia.audiovideomixer"));

            grid.getChildAt(0).performClick();
            // Clicking a row opens its Play link over https.
            assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/"));

            // a row bound to another app before its icon came keeps the other app's (here missing) icon
            AppInfo unreachable = new AppInfo();
            unreachable.setIcon("http://localhost:9/icon.png");
            RecyclerView.Adapter adapter = new AppListAdapter(
                    new ArrayList<>(List.of(StartRealAppActivity.fetchedApps.get(0), unreachable)), true);
            RecyclerView.ViewHolder row = adapter.createViewHolder(grid, 0);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(row.itemView);
            adapter.bindViewHolder(row, 0);
            adapter.bindViewHolder(row, 1);
            // Waits a fixed 20 × 50 ms, about 1 s, rather than using idleUntil, since the expected
            // result is that nothing arrives. The first app's late icon would show up within this
            // time.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNull(((ImageView) row.itemView.findViewById(R.id.appIcon)).getDrawable());
        } finally {
            // stop(0) frees port 8089 at once, even when an assertion failed.
            server.stop(0);
        }
    }

    @Test
    public void opensWithTheServerDown() {
        NetworkUtils.apiUrl = "http://localhost:9/apps.json";
        StartRealAppActivity activity = start();
        // With nothing served, txtTitle stays VISIBLE and the grid has no rows, the reverse of the
        // served case where txtTitle goes GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtTitle).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.mAppList)).getChildCount());
    }

    @Test
    public void unfilledAdsHideTheirLoadingText() {
        StartRealAppActivity activity = start();
        // On the start screen an unfilled ad hides the loading text and shows the failed view. On
        // the three screens below, both views end GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.txtLoading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.failed).getVisibility());
        Activity[] screens = {
                Robolectric.buildActivity(ChooseVideoActivity.class).setup().get(),
                Robolectric.buildActivity(HomeActivity.class).setup().get(),
                Robolectric.buildActivity(AudioVideoMixActivity.class,
                        new Intent().putExtra("song", "/sdcard/a.mp4")).setup().get()};
        // Runs work posted during setup of the three screens before their views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity screen : screens) {
            assertEquals(View.GONE, screen.findViewById(R.id.txtLoading).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.failed).getVisibility());
        }
    }
}
