/*
 * Builds a "Rate this quote" dialog holding a rating bar, and reports the chosen star value to the
 * calling fragment. That fragment must implement Listener, and the context must be an Activity, or
 * the casts in the constructor fail. Pressing Rate passes the bar's current rating to onRate;
 * Cancel does nothing.
 */
package com.ixvito.apps.android.bdq.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvito.apps.android.bdq.R;

public class RatingDialog extends MaterialDialog.Builder {

    public interface Listener {
        public void onRate(float rating);
    }

    MaterialDialog dialog;
    Activity activity;
    Listener listener;

    RatingBar ratingBarRate;

    public RatingDialog(Context context, Fragment fragment) {
        super(context);
        title("Rate this quote");
        customView(R.layout.dialog_rating, false);

        ratingBarRate = (RatingBar) this.customView.findViewById(R.id.dialogRatingRatingBarRate);

        activity = (Activity) context;
        // The cast throws ClassCastException if the fragment does not implement Listener.
        listener = (Listener) fragment;

        positiveText("Rate");
        negativeText("Cancel");

        dialog = this.build();

        callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // Reads the bar at the moment Rate is pressed, so the value is whatever the user
                // last set.
                listener.onRate(ratingBarRate.getRating());
            }

            @Override
            public void onNegative(MaterialDialog dialog) {

            }
        });

    }

    public MaterialDialog getDialog(){
        return dialog;
    }

}
