// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): no ad is ever filled.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
