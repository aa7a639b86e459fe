// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): no ad is ever filled.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NoFillAd {

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        setListener(listener);
    }

    // An unfilled ad has no content: these are never reached with the stand-in.
    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    /**
     * Empty in this stub; the SDK binds these views to the loaded ad.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
    }

    public void unregisterView() {
    }
}
