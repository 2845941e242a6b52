/*
 * Handles the broadcasts attached to event notifications. A click opens MainActivity with the
 * clicked event id, and both a click and a dismissal reset the unread-event counter through
 * Common.resetMsgCount.
 */
package nl.belnotec.mobileportal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    public NotificationBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Open the portal for the clicked notification...
        if (action.equals("notification_clicked")) {
            Intent i = new Intent(context, MainActivity.class);
            int event_id = intent.getIntExtra("FIREBASE_FCM_EVENT_ID", 0);
            // NEW_TASK is required to start an activity from a receiver context; SINGLE_TOP lets
            // an existing top MainActivity receive the id through onNewIntent.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("FIREBASE_FCM_EVENT_ID", event_id);
            context.startActivity(i);
        }

        // Reset msg count...
        if (action.equals("notification_cancelled") || action.equals("notification_clicked")) {
            Common.resetMsgCount(context);
        }
    }
}
