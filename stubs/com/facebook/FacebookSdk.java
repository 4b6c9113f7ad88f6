package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry point (the real SDK is not rebuilt here). Initializing it
 * only keeps the application context.
 */
public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
