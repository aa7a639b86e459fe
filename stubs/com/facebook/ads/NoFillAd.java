// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): no ad is ever filled.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** What every ad of the stand-in does: loadAd answers onError (no fill) on the main thread. */
abstract class NoFillAd implements Ad {

    private AdListener listener;

    void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NoFillAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    @Override
    public boolean isAdInvalidated() {
        // Fixed here; the real SDK can report true.
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
