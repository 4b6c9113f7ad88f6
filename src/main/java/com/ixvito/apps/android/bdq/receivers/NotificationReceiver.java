package com.ixvito.apps.android.bdq.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ixvito.apps.android.bdq.services.NotificationService;

/**
 * Triggers the daily quote notification: the repeating alarm broadcasts to this receiver, which
 * starts NotificationService holding a wake lock until the service calls completeWakefulIntent.
 */
public class NotificationReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The service gets this intent, which carries the wake lock's id. The service must pass
        // the same intent to completeWakefulIntent, or the lock stays held.
        startWakefulService(context, new Intent(context, NotificationService.class));
    }

    /**
     * Schedules the broadcast once a day, the first a day from now. The PendingIntent is the same
     * each time, so calling this again replaces the alarm instead of adding one.
     */
    public void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and flags 0 with an equal intent return the same PendingIntent each time.
        // That is what lets a later call replace the alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, NotificationReceiver.class), 0);
        // RTC_WAKEUP wakes the device at a wall-clock time. Inexact repeating lets the system
        // batch alarms, so delivery can drift from the exact hour.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }
}
