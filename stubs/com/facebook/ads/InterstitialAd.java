/*
 * Stand-in for the Facebook Audience Network SDK (its dependencies don't resolve here): an
 * interstitial never loads here, so the app's show calls are skipped.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    /**
     * Always false; the SDK's is true after a load.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
