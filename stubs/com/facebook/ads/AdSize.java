// Stand-in for the ad SDK (no ad service is rebuilt here): only what the app calls; no ad is ever served.
package com.facebook.ads;

public class AdSize {
    /**
     * Carries no size, while the SDK constant describes a 50-pixel-high banner.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
