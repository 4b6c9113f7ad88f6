package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry point (the real SDK is not rebuilt here). Initializing it
 * does nothing.
 */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Empty here, unlike the real SDK, which sets itself up from the context.
     */
    public static void sdkInitialize(Context context) {
    }
}
