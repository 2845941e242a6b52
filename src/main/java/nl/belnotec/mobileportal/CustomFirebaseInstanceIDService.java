/*
 * Keeps the device's current Firebase messaging token in the app's private shared preferences
 * under FIREBASE_FCM_TOKEN, where JSInterface.getToken reads it for the portal page; Firebase
 * calls onTokenRefresh whenever a token is issued or replaced, and each call overwrites the stored
 * value.
 */
package nl.belnotec.mobileportal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class CustomFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "CustomFIIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Save FCM token locally...
        saveTokenLocally(refreshedToken);
    }

    private void saveTokenLocally(String refreshedToken) {
        Context context = getApplication().getApplicationContext();

        SharedPreferences sp_data = context.getSharedPreferences("nl.belnotec.mobileportal.SHAREDPREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_data.edit();
        editor.putString("FIREBASE_FCM_TOKEN", refreshedToken);
        editor.commit();
    }
}
