package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads banner (the ad service is not rebuilt here): a plain grey
 * placeholder where the banner would be. Loading a request changes nothing.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Does nothing; the SDK fetches ads.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
