// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): no ad is ever filled.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NoFillAd {

    /**
     * Both arguments are ignored.
     */
    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        setListener(listener);
    }
}
