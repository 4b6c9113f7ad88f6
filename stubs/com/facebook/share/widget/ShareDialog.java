package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog (Facebook itself is not reachable here): showing a
 * share only logs what it was given, under the tag "ShareDialog".
 */
public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content) {
        // Only logs; the SDK opens a share screen.
        Log.i("ShareDialog", "share from " + activity.getLocalClassName() + ": "
                + content.getContentTitle() + " | " + content.getContentDescription()
                + " | " + content.getContentUrl() + " | " + content.getImageUrl());
    }
}
