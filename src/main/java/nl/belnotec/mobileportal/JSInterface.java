/*
 * Bridge object exposed to the portal page's JavaScript: the page can read the stored Firebase
 * token and a start instruction that MainActivity sets before loading the page.
 */
package nl.belnotec.mobileportal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

/**
 * Javascript to communicate with APP
 */
public class JSInterface {
    private Activity activity;
    private String startConfig;

    public JSInterface(Activity a) {
        activity = a;
    }

    @JavascriptInterface
    public String getToken() {
        Context context = activity.getApplicationContext();

        SharedPreferences sp_data = context.getSharedPreferences("nl.belnotec.mobileportal.SHAREDPREFS", Context.MODE_PRIVATE);
        // Returns null until the instance-ID service has saved a token.
        return sp_data.getString("FIREBASE_FCM_TOKEN",null);
    }

    /**
     * Set only by MainActivity; stays null when the launch carried no event id.
     */
    protected void setStartConfig(String config) {
        startConfig = config;
    }

    @JavascriptInterface
    public String getStartConfig() {
        return startConfig;
    }
}
