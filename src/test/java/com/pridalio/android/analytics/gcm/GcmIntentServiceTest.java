/*
 * Follows a push message under Robolectric from the system broadcast to the posted notification.
 * The broadcast must start the intent service while a wake lock is held, and handling the message
 * must release that lock. The notification must then launch the main activity carrying the
 * message's extras. A push intent set through GameAnalytics replaces that launch target but keeps
 * the extras. Send-error and deleted message types must post no notification.
 */
package com.pridalio.android.analytics.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pridalio.android.analytics.GameAnalytics;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    /**
     * Every broadcast, started service and notification in these tests goes through this
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends a GCM message to the app, as the system would, and runs the service it starts. */
    private List<Notification> deliver(String messageType) {
        // This is the action the system uses for incoming messages, limited to this app's package.
        // The four extras are the values later read back from the notification and its launch
        // intent.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("cid", "7").putExtra("content", "New event").putExtra("pexe", "1").putExtra("psq", "42");
        // With no message_type the message counts as a normal push; the error tests pass a type
        // here.
        if (messageType != null) message.putExtra("message_type", messageType);
        app.sendBroadcast(message);
        // Runs the queued main-looper work so the receiver handles the broadcast before the
        // started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The receiver must take a wake lock before it hands the work to the service.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Handling runs directly on the test thread, so the notifications are posted before this
        // method returns.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        // After handling, the lock taken by the receiver must be released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Returns every notification posted so far, not just those from this message.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushMessagePostsNotificationThatLaunchesTheAppWithItsData() {
        List<Notification> notifications = deliver(null);
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("FK", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New event", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.sybenor.fk.main.MainActivity", launch.getComponent().getClassName());
        assertEquals("7", launch.getStringExtra("cid"));
        assertEquals("New event", launch.getStringExtra("content"));
        assertEquals("1", launch.getStringExtra("pexe"));
        assertEquals("42", launch.getStringExtra("psq"));
    }

    @Test
    public void pushIntentSetByTheGameReplacesTheLaunchIntent() {
        // The push intent is static state, so the finally block resets it to null and later tests
        // get the default launch intent again.
        GameAnalytics.setPushIntent(new Intent("com.sybenor.fk.main.OPEN_EVENT"));
        try {
            Intent launch = shadowOf(deliver(null).get(0).contentIntent).getSavedIntent();
            assertEquals("com.sybenor.fk.main.OPEN_EVENT", launch.getAction());
            assertEquals("42", launch.getStringExtra("psq"));
        } finally {
            GameAnalytics.setPushIntent(null);
        }
    }

    @Test
    public void sendErrorAndDeletedMessagesPostNothing() {
        // Both deliveries share one notification manager, so the second count of 0 also shows the
        // first delivery posted nothing.
        assertEquals(0, deliver(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR).size());
        assertEquals(0, deliver(GoogleCloudMessaging.MESSAGE_TYPE_DELETED).size());
    }
}
