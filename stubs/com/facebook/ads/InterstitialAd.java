// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): no ad is ever filled.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends NoFillAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        setListener(listener);
    }

    /**
     * Always false in this stub; the SDK's version turns true once an ad has loaded.
     */
    public boolean isAdLoaded() {
        return false;
    }

    /** Never reached: the stand-in is never loaded. */
    public boolean show() {
        return false;
    }
}
