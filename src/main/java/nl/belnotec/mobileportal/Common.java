/*
 * Resets the event-notification state that the messaging service builds up: it zeroes the stored
 * unread-event counter and removes the grouped event notification.
 */
package nl.belnotec.mobileportal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Common functions for the whole app
 */
public class Common {
    static void resetMsgCount(Context context)
    {
        SharedPreferences sp_data = context.getSharedPreferences("nl.belnotec.mobileportal.SHAREDPREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_data.edit();
        editor.putInt("FIREBASE_FCM_MSGCOUNT", 0);
        // commit() writes synchronously, so the zero is stored before the notification is
        // cancelled.
        editor.commit();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(CustomFirebaseMessagingService.NOTIF_EVENT);
    }
}
