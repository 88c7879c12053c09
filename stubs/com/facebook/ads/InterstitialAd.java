// Stand-in for the ad SDK (no ad service is rebuilt here): only what the app calls; no ad is ever served.
// loadAd answers the listener's onError, so show() is never reached.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Fails at once, on the calling thread, whereas the SDK answers only after its network
     * request.
     */
    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError("No fill: this is a stand-in that serves no ads"));
        }
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
