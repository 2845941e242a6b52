package nl.belnotec.mobileportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * data holds key, value pairs; an odd count throws ArrayIndexOutOfBoundsException. Values go
     * in as strings, as the stub RemoteMessage reads them with getString.
     */
    private void push(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // The stub service turns any start into onMessageReceived with the intent's extras.
        Robolectric.buildService(CustomFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private void pushEvent() {
        push("type", "event", "title", "Engine alarm", "body", "Truck 7 overheats", "event.id", "42",
                "tr.events", "events", "multi_title", "New events");
    }

    private int msgCount() {
        return app.getSharedPreferences("nl.belnotec.mobileportal.SHAREDPREFS", Context.MODE_PRIVATE)
                .getInt("FIREBASE_FCM_MSGCOUNT", -9);
    }

    private static Intent sent(PendingIntent pendingIntent) {
        // The Intent the PendingIntent would fire.
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void tokenRefreshReachesJSInterface() {
        Robolectric.buildService(CustomFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSInterface jsi = (JSInterface) shadowOf((WebView) activity.findViewById(R.id.webView))
                .getJavascriptInterface("AppJSInterface");
        // The stub token stays the same for the whole run, so this compares equal.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), jsi.getToken());
    }

    @Test
    public void eventPushesNotifyAndCount() {
        pushEvent();
        Notification first = notifications.getNotification(CustomFirebaseMessagingService.NOTIF_EVENT);
        assertEquals("Engine alarm", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Truck 7 overheats", first.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.whitelogo, first.getSmallIcon().getResId());
        assertEquals("notification_clicked", sent(first.contentIntent).getAction());
        assertEquals(42, sent(first.contentIntent).getIntExtra("FIREBASE_FCM_EVENT_ID", 0));

        // Same notification id, so this replaces the first; the count of 2 makes the title from
        // tr.events and the tap opens the list (-1).
        pushEvent();
        Notification second = notifications.getNotification(CustomFirebaseMessagingService.NOTIF_EVENT);
        assertEquals("2 events", second.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, second.number);
        assertEquals("New events", second.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertEquals(-1, sent(second.contentIntent).getIntExtra("FIREBASE_FCM_EVENT_ID", 0));
        assertEquals("notification_cancelled", sent(second.deleteIntent).getAction());
    }

    @Test
    public void subscriptionPushOpensUrl() {
        push("type", "subscription", "title", "Report", "body", "Weekly report", "url", "https://reports.example/7");
        Intent open = sent(notifications.getNotification(CustomFirebaseMessagingService.NOTIF_SUBSCRIPTION).contentIntent);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://reports.example/7", open.getDataString());

        // The subscription did not add to the event count, so this event still shows singly.
        pushEvent();
        Notification event = notifications.getNotification(CustomFirebaseMessagingService.NOTIF_EVENT);
        assertEquals("Engine alarm", event.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(42, sent(event.contentIntent).getIntExtra("FIREBASE_FCM_EVENT_ID", 0));
    }

    @Test
    public void untypedPushNotifies() {
        push("title", "Notice", "body", "Portal maintenance tonight");
        Notification shown = notifications.getNotification(CustomFirebaseMessagingService.NOTIF_UNKNOWN);
        assertEquals("Notice", shown.extras.getString(Notification.EXTRA_TITLE));
        // An untyped push is shown but stores a count of 0.
        assertEquals(0, msgCount());
    }

    @Test
    public void notificationActions() throws Exception {
        pushEvent();
        notifications.getNotification(CustomFirebaseMessagingService.NOTIF_EVENT).contentIntent.send();
        // Runs the broadcast the PendingIntent sent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
        assertEquals(42, started.getIntExtra("FIREBASE_FCM_EVENT_ID", 0));
        // Tapping resets the count and removes the notification.
        assertEquals(0, msgCount());
        assertNull(notifications.getNotification(CustomFirebaseMessagingService.NOTIF_EVENT));

        pushEvent();
        notifications.getNotification(CustomFirebaseMessagingService.NOTIF_EVENT).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing resets the count without opening anything.
        assertEquals(0, msgCount());
        assertNull(shadowOf(app).getNextStartedActivity());

        pushEvent();
        // An unknown action leaves the count of the one new push at 1.
        app.sendBroadcast(new Intent(app, NotificationBroadcastReceiver.class).setAction("other"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, msgCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
