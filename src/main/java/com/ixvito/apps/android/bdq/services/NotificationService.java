/*
 * Posts a quote notification each time the service receives an intent, which the receiver's
 * wakeful start delivers. With no connected network it posts a generic notification that opens the
 * quotes screen at offset 0. With a network it first asks the quote service for the total count,
 * picks a random 1-based offset in that range, then loads the quote at that offset and shows its
 * "message" text. The chosen offset goes into the tap intent, so the activity can open on that
 * quote. Every path that reaches a callback releases the receiver's wake lock once it has
 * finished.
 */
package com.ixvito.apps.android.bdq.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.ixvito.apps.android.bdq.R;
import com.ixvito.apps.android.bdq.app.ParseQuotesService;
import com.ixvito.apps.android.bdq.receivers.NotificationReceiver;
import com.ixvito.apps.android.bdq.ui.activities.QuotesActivity;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;
import java.util.Random;

public class NotificationService extends IntentService {
    // Sets an ID for the notification
    static int MID = 0;

    public NotificationService() {
        super("Notification Service");
    }

    /**
     * Handles one wakeup; the online branch only starts two nested asynchronous queries, and the
     * notification and wake-lock release happen in their callbacks.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // Gets an instance of the NotificationManager service
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Offline, no quote can be fetched, so a fixed text is shown and 0 is passed as the
        // offset.
        if (!isNetworkAvailable()) {
            Intent notificationIntent = new Intent(this, QuotesActivity.class);
            notificationIntent.putExtra("notifiQuote", 0);
            // CLEAR_TOP reuses an existing QuotesActivity on the back stack instead of stacking
            // another copy; FLAG_UPDATE_CURRENT replaces the extras of a pending intent that is
            // already held.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri alarmSound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Beautiful Life Quotes")
                    .setContentText("Click here to view new beautiful life quote")
                    .setSound(alarmSound)
                    .setContentIntent(pendingIntent);
            // Builds the notification and issues it.
            notificationManager.notify(MID, mNotifyBuilder.build());
            // Each notification gets a new id so it is added beside earlier ones instead of
            // replacing them. The counter is shared by every instance of this service, as each
            // wakeup starts a new one.
            ++MID;
            // Release the wake lock provided by the BroadcastReceiver.
            NotificationReceiver.completeWakefulIntent(intent);
        } else {
            // Load a random quote from the database
            ParseQuotesService.getInstance(this).getAllQuotesCount(new CountCallback() {
                @Override
                public void done(int count, ParseException e) {
                    // Without a count there is no quote to draw: release the wake lock and post
                    // nothing.
                    if (e != null || count < 1) {
                        NotificationReceiver.completeWakefulIntent(intent);
                        return;
                    }
                    Random rand = new Random();
                    // Gives an offset from 1 to count inclusive: with count 5, nextInt(5) returns
                    // 0..4 and adding 1 gives 1..5.
                    final int offset = rand.nextInt((count - 1) + 1) + 1;

                    // The offset passed as the last argument selects the quote, and the same
                    // offset goes into the tap intent, so the notification and the screen it opens
                    // refer to the same position.
                    ParseQuotesService.getInstance(NotificationService.this).loadRandomQuote(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> randomQuoteList, ParseException e) {

                            // On a query error or an empty result no notification is posted, but
                            // the wake lock below is still released.
                            if (e == null) {
                                // Fire Notification
                                if (randomQuoteList.size() >= 1) {
                                    Intent notificationIntent = new Intent(NotificationService.this, QuotesActivity.class);
                                    // Unlike the offline branch, this sends the real offset, which
                                    // is never 0, so the activity can tell a notification quote
                                    // from a normal launch.
                                    notificationIntent.putExtra("notifiQuote", offset);
                                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    PendingIntent pendingIntent = PendingIntent.getActivity(NotificationService.this, 0,
                                            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    Uri alarmSound = RingtoneManager
                                            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(NotificationService.this)
                                            .setSmallIcon(R.mipmap.ic_launcher)
                                            .setContentTitle("Beautiful Life Quotes")
                                            .setContentText(randomQuoteList.get(0).getString("message"))
                                            .setSound(alarmSound)
                                            .setContentIntent(pendingIntent);
                                    // Builds the notification and issues it.
                                    notificationManager.notify(MID, mNotifyBuilder.build());
                                    ++MID;
                                }
                            }
                            // Release the wake lock provided by the BroadcastReceiver once the
                            // quote query has answered.
                            NotificationReceiver.completeWakefulIntent(intent);
                        }
                    }, offset);
                }
            });
        }
    }

    /**
     * Reports true only when an active network exists and is connected; getActiveNetworkInfo
     * returns null when no network is active.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
