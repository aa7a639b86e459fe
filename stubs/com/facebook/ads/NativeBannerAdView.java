// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): no ad is ever filled.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {

    public enum Type {
        HEIGHT_50, HEIGHT_100
    }

    /** Never reached: the stand-in's ads are never loaded. */
    public static View render(Context context, NativeBannerAd ad, Type type) {
        // An empty view, not an ad.
        return new View(context);
    }
}
