// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): no ad is ever filled.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {

    public AdOptionsView(Context context, NativeAd ad, NativeAdLayout layout) {
        super(context);
    }
}
