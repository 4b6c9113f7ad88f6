/*
 * Hosts the main screen, a toolbar over a tabbed pager of quotes and favourites. On creation it
 * initialises the Facebook SDK and the Parse quote service, schedules the periodic notification
 * alarm, and reads the "notifiQuote" offset from the launching intent to pass to the first tab. It
 * also handles back presses: until the user has agreed to rate the app, one back press in three on
 * average shows a rating prompt. Otherwise it starts an interstitial ad load, which shows itself
 * once loaded, and then leaves.
 */
package com.ixvito.apps.android.bdq.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ixvito.apps.android.bdq.R;
import com.ixvito.apps.android.bdq.app.ParseQuotesService;
import com.ixvito.apps.android.bdq.receivers.NotificationReceiver;
import com.ixvito.apps.android.bdq.ui.adapters.ViewPagerAdapter;
import com.ixvito.apps.android.bdq.ui.fragments.FavoriteQuotesFragment;
import com.ixvito.apps.android.bdq.ui.fragments.ViewQuotesFragment;

import java.util.Random;

public class QuotesActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, FavoriteQuotesFragment.Listener, ViewQuotesFragment.AdListener  {

    Toolbar appBar;
    PagerSlidingTabStrip slidingTabStrip;
    ViewPager viewPager;

    ViewPagerAdapter viewPagerAdapter;

    InterstitialAd interstitialAd;

    /**
     * Per-activity private preferences, used only for the "hasVoted" flag.
     */
    SharedPreferences prefs;

    // Triggers Notification
    NotificationReceiver notificationReceiver = new NotificationReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes);

        // Create activity instance for preferences
        prefs = getPreferences(Context.MODE_PRIVATE);

        // Initialize Facebook SDK
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Initialize Parse with a real Context before the first tab asks for the service
        ParseQuotesService.getInstance(getApplicationContext());

        // Initialize Scheduler for Notification
        fireNotification();

        appBar = (Toolbar) findViewById(R.id.app_bar);
        slidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.homeActivitySlidingTabStrip);
        viewPager = (ViewPager) findViewById(R.id.homeActivityViewPager);

        // Get Extra if any (get data sent from notification)
        int quoteOffset = getIntent().getIntExtra("notifiQuote", 0);
        Log.i("QUOTES_ACTIVITY", "NOTIFI QUOTE :" + quoteOffset);

        setSupportActionBar(appBar);

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
                getResources().getStringArray(R.array.tabs));
        // Must be set before the adapter is attached, since the pager asks for the first fragment
        // as soon as setAdapter runs.
        viewPagerAdapter.setQuoteOffset(quoteOffset);
        viewPager.setAdapter(viewPagerAdapter);

        slidingTabStrip.setOnPageChangeListener(this);
        slidingTabStrip.setShouldExpand(true);
        slidingTabStrip.setViewPager(viewPager);

        // Creates the ad object only; it has to run in onCreate because every back-press path
        // calls loadInterstitialAd, which needs interstitialAd to be non-null.
        requestInterstitialAd();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onAdShow() {

    }

    @Override
    public void onAddSomeQuotesClick() {
        // Switches to the first tab, where new quotes are browsed.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {
        // After the user has chosen to rate, the prompt is never shown again.
        boolean hasVoted = prefs.getBoolean("hasVoted", false);
        if(hasVoted){
            loadInterstitialAd(false);
            super.onBackPressed();
        } else {
            // Once in three clicks show dialog
            int r = randInt();
            // randInt returns 1, 2 or 3 with equal chance, so the prompt appears on about a third
            // of back presses.
            if(r == 1) {
                new MaterialDialog.Builder(this)
                        .title("Beautiful Life Quotes")
                        .content("Would you like to rate Beautiful Life Quotes? By giving us constructive feedback you help us to create the best possible experience for all who use this app. Thank you for your valuable time.")
                        .positiveText("Yes")
                        .negativeText("Later")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                // Tries the store app's market URI first; if no app handles it,
                                // ActivityNotFoundException is thrown and the web store page is
                                // opened instead.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                }

                                // Save any key-values
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("hasVoted", true);
                                // commit writes synchronously, so the flag is stored before the
                                // activity finishes.
                                editor.commit();

                                // Qualified call to the activity's own super method, because
                                // inside the callback a plain super refers to ButtonCallback.
                                QuotesActivity.super.onBackPressed();

                                super.onPositive(dialog);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                loadInterstitialAd(false);
                                super.onNegative(dialog);
                                // Choosing "Later" stores nothing, so the prompt can show again on
                                // a later back press.
                                QuotesActivity.super.onBackPressed();
                            }
                        })
                        .show();
            } else {
                loadInterstitialAd(false);
                super.onBackPressed();
            }
        }
    }

    private void requestInterstitialAd(){
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad shows itself as soon as a load finishes, so calling loadAd is enough to
                // display it.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
    }

    private void loadInterstitialAd(boolean requestNew){
        interstitialAd.loadAd();
    }

    // Trigger for random (1 out of 3) hit
    public int randInt() {
        int min = 1;
        int max = 3;
        int randomNum = 0;
        try {
            // nextInt as provided by Random is exclusive of the top value
            // so add 1 to make it inclusive
            Random rand = new Random();
            // nextInt(3) returns 0..2 and adding min gives 1..3.
            randomNum = rand.nextInt((max - min) + 1) + min;
        } catch (Exception e) {
            randomNum = 0;
        }
        return randomNum;
    }

    /** Set up targeted trigger for notification **/
    protected void fireNotification() {
        // Periodically check for beautiful quote notification
        notificationReceiver.setAlarm(this);
    }


}
