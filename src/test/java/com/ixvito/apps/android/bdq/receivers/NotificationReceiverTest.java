/*
 * Follows the daily notification from the alarm that launching the app schedules, through
 * NotificationReceiver and NotificationService, to the posted notification and the activity it
 * opens. fireAlarm starts the app, takes the next scheduled alarm, delivers its broadcast to a new
 * receiver, and returns the service intent that was started with a wake lock. Each test then runs
 * the service in one network situation: no active network, Parse unreachable, or the local Parse
 * Server. It checks what is posted and that the wake lock is let go.
 */
package com.ixvito.apps.android.bdq.receivers;

import static com.ixvito.apps.android.bdq.TestSupport.quoted;
import static com.ixvito.apps.android.bdq.TestSupport.launch;
import static com.ixvito.apps.android.bdq.TestSupport.serverQuotes;
import static com.ixvito.apps.android.bdq.TestSupport.start;
import static com.ixvito.apps.android.bdq.TestSupport.waitFor;
import static com.ixvito.apps.android.bdq.TestSupport.waitForText;
import static com.ixvito.apps.android.bdq.TestSupport.withoutServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import com.ixvito.apps.android.bdq.R;
import com.ixvito.apps.android.bdq.services.NotificationService;
import com.ixvito.apps.android.bdq.ui.activities.QuotesActivity;
import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

/** The quote notification: alarm, receiver, service, and opening the app at the notified quote. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** What the alarm's broadcast makes the receiver start: NotificationService, holding a wake lock. */
    private Intent fireAlarm() {
        // The alarm is read right after launch, so starting QuotesActivity must be what schedules
        // it.
        launch();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The interval matches the daily repeat that setAlarm asks for.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        PendingIntent operation = alarm.operation;
        assertTrue(shadowOf(operation).isBroadcast());
        Intent broadcast = shadowOf(operation).getSavedIntent();
        assertEquals(new ComponentName(app, NotificationReceiver.class), broadcast.getComponent());

        // onReceive is called directly with the saved broadcast, in place of a real alarm
        // delivery.
        new NotificationReceiver().onReceive(app, broadcast);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, NotificationService.class), service.getComponent());
        // startWakefulService acquires this lock, and only completeWakefulIntent in the service
        // lets it go.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        return service;
    }

    private static Intent opened(Notification notification) {
        // This is the intent that tapping the notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void offlineTheAlarmPostsTheGenericNotification() {
        Intent service = fireAlarm();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // With no active network the service counts as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // handleIntent runs the service's work on this thread, so the checks below see its result
        // at once.
        Robolectric.buildIntentService(NotificationService.class, service).create().handleIntent();

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Click here to view new beautiful life quote",
                shadowOf(posted.get(0)).getContentText().toString());
        assertEquals(QuotesActivity.class.getName(), opened(posted.get(0)).getComponent().getClassName());
        // The generic notification opens the app at offset 0, and the lock is already released
        // when handleIntent returns.
        assertEquals(0, opened(posted.get(0)).getIntExtra("notifiQuote", -1));
        assertFalse(lock.isHeld());
    }

    @Test
    public void withoutTheServerNothingIsPostedAndTheLockIsReleased() throws Exception {
        Intent service = fireAlarm();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The work and the wait both run inside withoutServer, because the lock is only released
        // after the Parse queries fail, and the server has to stay unreachable until then.
        withoutServer(() -> {
            Robolectric.buildIntentService(NotificationService.class, service).create().handleIntent();
            waitFor("the wake lock's release", 20, () -> !lock.isHeld());
            return null;
        });
        // A failed query posts nothing, not even the generic notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void onlineTheNotificationShowsARandomQuoteAndOpensAtIt() throws Exception {
        List<ParseObject> quotes = serverQuotes();
        Intent service = fireAlarm();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The offset is drawn from 1 to the count, and the count itself is past the last quote,
        // which posts nothing: run again until a notification comes. The first run's wake lock is
        // held until its queries answer.
        for (int run = 0; run < 10 && shadowOf(notifications).getAllNotifications().isEmpty(); run++) {
            Robolectric.buildIntentService(NotificationService.class, service).create().handleIntent();
            // The lock is the first run's; later runs start from an intent whose lock has already
            // been released, so it reads as held only when run is 0.
            assertEquals(run == 0, lock.isHeld());
            long deadline = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < deadline && shadowOf(notifications).getAllNotifications().isEmpty()) {
                // Idling the main looper lets the Parse callbacks run and post.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        assertFalse(lock.isHeld());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        int offset = opened(notification).getIntExtra("notifiQuote", -1);
        // The offset indexes the server list from zero; for example, offset 3 must show the
        // message of quotes.get(3).
        assertTrue(offset >= 1 && offset < quotes.size());
        assertEquals(quotes.get(offset).getString("message"), shadowOf(notification).getContentText().toString());

        // Opening the notification's intent starts the activity at notifiQuote, and the first tab
        // then shows that quote in quotation marks.
        QuotesActivity activity = start(opened(notification));
        waitForText((TextView) activity.findViewById(R.id.fragmentViewQuotesTextViewQuote), quoted(quotes.get(offset)));
    }
}
