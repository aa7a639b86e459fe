// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): no ad is ever filled.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
