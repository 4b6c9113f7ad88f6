package com.facebook.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook Audience Network's interstitial (the ad service is not rebuilt here).
 * It never has an ad: every load is logged under the tag "InterstitialAd" and answered with the
 * listener's onError, so show() has nothing to show.
 */
public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i("InterstitialAd", "loadAd " + placementId + ": no ad");
        if (listener != null) {
            // Answered synchronously inside loadAd, unlike the real ad, which answers later.
            listener.onError(this, new AdError());
        }
    }

    public boolean show() {
        // Always false here; the real one returns true once a loaded ad is shown.
        return false;
    }
}
