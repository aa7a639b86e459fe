/*
 * Launch screen that shows two entry buttons, a rate action, a sideways-scrolling grid of other
 * apps, and Facebook Audience Network native and interstitial ads. onCreate builds the
 * interstitial and fills the grid from the static fetchedApps list, or else from a Gson copy kept
 * in default SharedPreferences. It starts FetchAppsTask when a network is present. Each button tap
 * stores a destination in adTarget before it shows the interstitial or asks for storage
 * permission, and the dismissal and permission callbacks read that value to pick the next
 * activity. The fetch task refills fetchedApps, saves it under appListPrefKey and tells the
 * adapter to refresh.
 */
package com.mivevia.audiovideomixer.startcall;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ApiClient;
import com.AppInfo;
import com.AppListAdapter;
import com.NetworkUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivevia.audiovideomixer.R;
import com.mivevia.audiovideomixer.ui.ChooseVideoActivity;
import com.mivevia.audiovideomixer.ui.HomeActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartRealAppActivity extends AppCompatActivity {

    /**
     * Static, so the list outlives a single activity instance within the process. When the adapter
     * is built from this list, items the fetch task adds appear after notifyDataSetChanged.
     */
    public static ArrayList<AppInfo> fetchedApps = new ArrayList<>();
    /**
     * Shuffled copy of the saved list, used only when fetchedApps is empty during onCreate.
     */
    static ArrayList<AppInfo> shuffledApps = new ArrayList<>();
    /**
     * Preference key under which the app list JSON is written and read.
     */
    public static String appListPrefKey = "applistmain";
    private RecyclerView appRecycler;
    private AppListAdapter appAdapter;
    ArrayList<AppInfo> pendingApps = new ArrayList<>();

    private InterstitialAd interstitialAd;
    private NativeAd nativeAd;

    private NativeAdLayout nativeAdLayout;
    private LinearLayout adContainer;

    /**
     * Destination read after the interstitial closes or the permission result arrives: 1 opens
     * ChooseVideoActivity, 2 opens HomeActivity, and 0 means no button has been tapped yet.
     */
    int adTarget = 0;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the storage request.
     */
    private int storagePermissionRequestCode = 23;

    /**
     * Returns null when nothing is saved under prefkey, because getString yields null and Gson
     * turns null input into null, so callers must check for it. The anonymous TypeToken keeps the
     * generic type, so Gson builds AppInfo objects rather than plain maps.
     */
    public static ArrayList<AppInfo> loadAppList(Context context, String prefkey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(prefkey, null);
        Type type = new TypeToken<ArrayList<AppInfo>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Inflates the ad layout into native_ad_container, fills its texts and registers the title and
     * call-to-action button as the clickable views. unregisterView first drops any earlier
     * registration for this ad. Each call adds one more inflated child to the container.
     */
    private void populateNativeAd(NativeAd nativeAd) {
        nativeAd.unregisterView();

        nativeAdLayout = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        adContainer = (LinearLayout) inflater.inflate(R.layout.text_sticker_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adContainer);

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        // The AdOptionsView shows the ad choices icon, and clearing the container before adding
        // keeps only one of them.
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        AdIconView     nativeAdIcon      = adContainer.findViewById(R.id.native_ad_icon);
        TextView       nativeAdTitle     = adContainer.findViewById(R.id.native_ad_title);
        MediaView      nativeAdMedia     = adContainer.findViewById(R.id.native_ad_media);
        TextView       nativeAdSocialContext = adContainer.findViewById(R.id.native_ad_social_context);
        TextView       nativeAdBody      = adContainer.findViewById(R.id.native_ad_body);
        TextView       sponsoredLabel    = adContainer.findViewById(R.id.native_ad_sponsored_label);
        Button         nativeAdCallToAction = adContainer.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adContainer,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    /**
     * True only when an active network exists and is connected or connecting. It is false when
     * getActiveNetworkInfo returns null, for example in airplane mode.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }


    /**
     * The no-argument constructor binds to the looper of the creating thread, which is the main
     * thread during activity construction.
     */
    Handler uiHandler = new Handler();
    int splashDelayMs = 3000;

    /**
     * Serialises the list with Gson and stores it under prefKey. commit writes synchronously and
     * blocks until the value is stored.
     */
    void saveAppList(Context context, String prefKey, ArrayList<AppInfo> appList) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(appList);
        editor.putString(prefKey, json);
        editor.commit();
    }

    /**
     * Looks up the buttons and then starts the native ad load, so it must run after
     * setContentView.
     */
    private void setupClickListeners() {
        findViewById(R.id.mStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When online, the interstitial is shown if it is ready, with adTarget set first
                // so the dismissal listener knows where to go. If it is not ready,
                // ChooseVideoActivity opens at once. When offline, storage permission is requested
                // and the result callback does the navigation.
                if (isNetworkAvailable(StartRealAppActivity.this)) {

                    if (interstitialAd.isAdLoaded()) {
                        adTarget = 1;
                        interstitialAd.show();
                    } else {
                        Intent i = new Intent(StartRealAppActivity.this, ChooseVideoActivity.class);
                        // If the target activity is already in the task, the activities above it
                        // are cleared instead of a new copy being stacked.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }

                } else {
                    // Set before the request so onRequestPermissionsResult opens
                    // ChooseVideoActivity, which it does for any value other than 2.
                    adTarget = 1;
                    requestStoragePermission();
                }
            }
        });


        // Same flow as the start button but with adTarget 2, so every path ends in HomeActivity.
        findViewById(R.id.mStored).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable(StartRealAppActivity.this)) {

                    if (interstitialAd.isAdLoaded()) {
                        adTarget = 2;
                        interstitialAd.show();
                    } else {
                        Intent i = new Intent(StartRealAppActivity.this, HomeActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }

                } else {
                    adTarget = 2;
                    requestStoragePermission();
                }

            }
        });

        findViewById(R.id.mRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });

        loadNativeAd();

    }

    /**
     * Shows the loading text, creates a new NativeAd with the unit id from resources and starts an
     * asynchronous load. The listener then swaps the loading text for either the failure text or
     * the filled ad.
     */
    private void loadNativeAd() {
        findViewById(R.id.txtLoading).setVisibility(View.VISIBLE);

        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(StartRealAppActivity.this, getResources().getString(R.string.fix_native));

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {


                try {

                    // findViewById returns null for a view missing from the layout, and the catch
                    // stops the resulting exception from escaping the ad callback.
                    findViewById(R.id.txtLoading).setVisibility(View.GONE);
                    findViewById(R.id.failed).setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {

                    findViewById(R.id.failed).setVisibility(View.GONE);
                    findViewById(R.id.txtLoading).setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Ignore a callback for an ad other than the current one
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                populateNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Request an ad
        nativeAd.loadAd();

    }

    /**
     * Shows a toast when the system reports that a rationale should be shown, which happens after
     * an earlier denial. It then asks for read and write storage together, and the answer arrives
     * in onRequestPermissionsResult under storagePermissionRequestCode.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(StartRealAppActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Toast.makeText(StartRealAppActivity.this, "Needed Allow read Storage Permission", Toast.LENGTH_SHORT).show();
        }

        ActivityCompat
                .requestPermissions(StartRealAppActivity.this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, storagePermissionRequestCode);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_real_app);


        getSupportActionBar().setElevation(0.0F);

        // The SDK is initialised before any ad object below is created or loaded.
        AudienceNetworkAds.initialize(this);

        // The interstitial is created once per activity instance, and its listener does the
        // navigation after dismissal.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_Interstitial));
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    System.out.println("DD->" + adError.getErrorMessage());

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                    // Reloads at once so a later button tap can show an ad again.
                    interstitialAd.loadAd();
                    // Picks the destination recorded by the tapped button. With adTarget 0 neither
                    // branch runs and the user stays on this screen.
                    if (adTarget == 1) {
                        Intent i = new Intent(StartRealAppActivity.this, ChooseVideoActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }

                    if (adTarget == 2) {
                        Intent i = new Intent(StartRealAppActivity.this, HomeActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }


                }

            });
        }

        // Starts loading the first interstitial, so isAdLoaded can become true before a button is
        // tapped.
        interstitialAd.loadAd();


        appRecycler = findViewById(R.id.mAppList);
        appAdapter = new AppListAdapter(fetchedApps, true);
        // GridLayoutManager is a LinearLayoutManager subclass. A span of 2 with horizontal
        // orientation gives two rows that scroll sideways.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        appRecycler.setLayoutManager(layoutManager);
        try {
            // Uses the in-memory list first. Otherwise it falls back to the saved copy, shuffled
            // so the order changes between launches. Each loadAppList call parses the stored JSON
            // afresh.
            if (fetchedApps != null && fetchedApps.size() > 0) {
                appAdapter = new AppListAdapter(fetchedApps, true);
                appRecycler.setAdapter(appAdapter);
            } else {
                shuffledApps.clear();
                if ((loadAppList(this, appListPrefKey)) != null) {
                    if ((loadAppList(this, appListPrefKey)).size() > 0) {
                        shuffledApps = loadAppList(this, appListPrefKey);
                        Collections.shuffle(shuffledApps);
                        appAdapter = new AppListAdapter(shuffledApps, true);
                        appRecycler.setAdapter(appAdapter);
                    }
                }

            }
        } catch (Exception e) {
        }

        // Fetches only when online. When offline, the grid keeps whatever the block above set.
        if (isNetworkAvailable(this)) {
            new FetchAppsTask().execute();
        }

        setupClickListeners();

        // Takes focus away from the grid and gives it to the ad container.
        findViewById(R.id.mAppList).setFocusable(false);
        findViewById(R.id.native_ad_container).requestFocus();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy releases the ad objects' resources when the activity goes away.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * Returns true for every item, so each selection is marked as handled, including items other
     * than menu_rate.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_rate) {
            rateApp();

        }

        return true;
    }

    /**
     * Opens this package's store page through the market URI scheme. If no app can handle that
     * URI, startActivity throws ActivityNotFoundException and a toast is shown instead.
     */
    public void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Back opens a dialog instead of leaving. Only Exit calls the superclass onBackPressed, which
     * finishes the activity, while Rate Now and No just close the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.icon);
        builder.setMessage("If you enjoy playing this app, would you mind taking a moment to rate it? It won't take more than a minute.\nThanks for your support!");
        builder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });
        builder.setNeutralButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });
        builder.setNegativeButton("Exit",new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
                // The qualified super call reaches Activity's own back handling from inside the
                // anonymous listener, avoiding a loop back into this override.
                StartRealAppActivity.super.onBackPressed();

            }
        });

        builder.create().show();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Only the first result is checked, which is READ_EXTERNAL_STORAGE, the first permission
     * requested. On a grant, adTarget 2 opens HomeActivity and any other value opens
     * ChooseVideoActivity: after a Start tap adTarget is 1, so ChooseVideoActivity opens. An empty
     * grantResults, as when the request is interrupted, counts as a denial, and a toast reports
     * the outcome either way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == storagePermissionRequestCode) {
            String msg= "Oops you just denied the permission";
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(StartRealAppActivity.this, adTarget == 2 ? HomeActivity.class : ChooseVideoActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                msg="Permission granted now you can read the storage";
            }
            Toast.makeText(this,msg, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * When online, re-attaches the current adapter, which makes the RecyclerView bind its visible
     * items again from the adapter's list.
     */
    @Override
    public void onResume() {
        super.onResume();


        if (isNetworkAvailable(this)) {
            try {
                if (fetchedApps.size() > 0) {
                    appRecycler.setAdapter(appAdapter);
                } else appRecycler.setAdapter(appAdapter);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Clears the shared lists on the main thread in onPreExecute, calls ApiClient.fetchData from
     * doInBackground, and notifies the adapter in onPostExecute on the main thread.
     */
    class FetchAppsTask extends AsyncTask<String, String, String> {


        private String logTag = "OKOK";

        private FetchAppsTask() {
        }

        /**
         * Reads the response as a JSON object holding a "details" array whose elements carry
         * apps_name, app_links and app_icon. A missing key throws JSONException, which ends the
         * loop and skips both the save and the shuffle, leaving the earlier entries in
         * fetchedApps. Always returns null.
         */
        protected String fetchAppList(String... params) {

            ApiClient.fetchData("", "", false, new ApiClient.ResponseListener() {
                @Override
                public void onSuccess(int statusCode, String response) {

                    System.out.println("Response splsh" + response);

                    try {
                        JSONObject res = new JSONObject(response);
                        JSONArray appsArr = res.getJSONArray("details");
                        for (int i = 0; i < appsArr.length(); i++) {
                            AppInfo info = new AppInfo();
                            JSONObject app_object = appsArr.getJSONObject(i);
                            String app_name = app_object.getString("apps_name");
                            String app_link = app_object.getString("app_links");
                            String app_icon = app_object.getString("app_icon");
                            Log.i(logTag, "onSuccess: " + app_name);
                            info.setIcon(app_icon);
                            info.setLink(app_link);
                            info.setName(app_name);

                            // Skip this app itself
                            if (!app_link.contains(getPackageName())) {
                                fetchedApps.add(info);
                            }
                        }
                        // Saved before the shuffle, so the stored copy keeps the server's order,
                        // and onCreate shuffles it when it loads it.
                        saveAppList(StartRealAppActivity.this, appListPrefKey, fetchedApps);
                        Collections.shuffle(fetchedApps);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(int statusCode, String response) {
                    try {
                        // On failure the title text is made visible again, and the catch absorbs a
                        // null view.
                        findViewById(R.id.txtTitle).setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }

                }
            }, NetworkUtils.apiUrl);


            return null;
        }

        /**
         * Runs on the main thread before the background work. Clearing fetchedApps empties the
         * list the adapter holds when onCreate built the adapter from it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fetchedApps.clear();
            pendingApps.clear();

            findViewById(R.id.txtTitle).setVisibility(View.VISIBLE);


        }

        /**
         * Hides the title only when the adapter reports at least one item. With no items the title
         * set visible in onPreExecute stays shown.
         */
        protected void onResultReceived(String result) {
            super.onPostExecute(result);
            appAdapter.notifyDataSetChanged();

            try {
                if (appAdapter.getItemCount() != 0) {
                    findViewById(R.id.txtTitle).setVisibility(View.GONE);
                    appAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Runs on a worker thread and hands its null result on to onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {
            return fetchAppList(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onResultReceived(result);
        }
    }

}
