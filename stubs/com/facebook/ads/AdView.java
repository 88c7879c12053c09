// Stand-in for the ad SDK (no ad service is rebuilt here): only what the app calls; no ad is ever served.
// The banner is an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Requests no ad at all, while the SDK's loadAd fetches a banner over the network.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
