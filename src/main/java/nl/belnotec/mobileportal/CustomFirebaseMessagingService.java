/*
 * Turns each incoming Firebase data message into a system notification and keeps a running count
 * of unread event messages in shared preferences. Event messages raise the counter and share
 * notification id NOTIF_EVENT, so a newer one replaces the older and shows the count once more
 * than one is pending. Tapping or dismissing it broadcasts to NotificationBroadcastReceiver, which
 * resets the counter through Common.resetMsgCount. Subscription messages open their url in another
 * app, and any other type is shown with no tap action.
 */
package nl.belnotec.mobileportal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "CustomFMS";

    /**
     * These double as notification ids, so each type keeps at most one visible notification and a
     * new one replaces it.
     */
    public static final int NOTIF_UNKNOWN = 0;
    public static final int NOTIF_EVENT = 1;
    public static final int NOTIF_SUBSCRIPTION = 2;

    public CustomFirebaseMessagingService() {}

    @Override
    public void onMessageReceived(RemoteMessage msg) {
        int notif_type = NOTIF_UNKNOWN;
        Context context = getApplication().getApplicationContext();

        SharedPreferences sp_data = context.getSharedPreferences("nl.belnotec.mobileportal.SHAREDPREFS", Context.MODE_PRIVATE);
        int msg_count = sp_data.getInt("FIREBASE_FCM_MSGCOUNT", 0);

        Map<String, String> payload = msg.getData();

        // Only event messages raise the count; other types still write back the unchanged value
        // below.
        if ("event".equals(payload.get("type"))) {
            msg_count++;
        }

        SharedPreferences.Editor editor = sp_data.edit();
        editor.putInt("FIREBASE_FCM_MSGCOUNT", msg_count);
        editor.commit();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.whitelogo)
                        .setContentTitle(payload.get("title"))
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setAutoCancel(true)
                        .setContentText(payload.get("body"));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(payload.get("body"));

        // Action
        String action_type = payload.get("type");
        if ("event".equals(action_type)) {
            notif_type = NOTIF_EVENT;
            // Example: with two uncollapsed events the count is 2, so the title becomes 2 followed
            // by the payload's tr.events text, and the badge number shows 2.
            if (msg_count > 1) {
                mBuilder.setNumber(msg_count);
                mBuilder.setContentTitle(msg_count + " " + payload.get("tr.events"));
                bigTextStyle.setSummaryText(payload.get("multi_title"));
            }
            // A single event passes its event.id so the app opens that event; more than one passes
            // -1, which MainActivity treats as a request to show all events.
            mBuilder.setContentIntent(getPendingIntentForEvent("notification_clicked", (msg_count == 1 ? Integer.parseInt(payload.get("event.id")) : -1)));
            // The dismiss action carries id 0, and the receiver only resets the counter for it.
            mBuilder.setDeleteIntent(getPendingIntentForEvent("notification_cancelled", 0));
        } else if ("subscription".equals(action_type)) {
            notif_type = NOTIF_SUBSCRIPTION;
            mBuilder.setContentIntent(getPendingIntentForSubscription(payload.get("url")));
        }

        mBuilder.setStyle(bigTextStyle);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notif_type, mBuilder.build());
    }

    protected PendingIntent getPendingIntentForEvent(String action, int event_id) {
        Context context = getApplication().getApplicationContext();

        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction(action);
        intent.putExtra("FIREBASE_FCM_EVENT_ID", event_id);

        // Click and delete intents differ in action, so they map to separate PendingIntents;
        // FLAG_CANCEL_CURRENT replaces an earlier one with the same action, so the newest event id
        // is delivered.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    protected PendingIntent getPendingIntentForSubscription(String url) {
        Context context = getApplication().getApplicationContext();

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));

        return PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
