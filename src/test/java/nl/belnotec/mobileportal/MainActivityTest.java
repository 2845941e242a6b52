package nl.belnotec.mobileportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setup() runs create, start and resume, so the portal load has begun; a null eventId adds no
     * extra.
     */
    private static ActivityController<MainActivity> launch(Integer eventId) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (eventId != null) {
            // Same key and int type the notification intents carry.
            intent.putExtra("FIREBASE_FCM_EVENT_ID", eventId);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static ShadowWebView webView(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    private static String startConfig(Integer eventId) {
        // The name must match the one MainActivity registers, or this is null and getStartConfig
        // throws.
        JSInterface jsi = (JSInterface) webView(launch(eventId).get()).getJavascriptInterface("AppJSInterface");
        return jsi.getStartConfig();
    }

    @Test
    public void opensPortalAndFadesSplashOnceLoaded() {
        MainActivity activity = launch(null).get();
        WebView view = activity.findViewById(R.id.webView);
        assertEquals(BuildConfig.PORTAL_URL, shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());

        View splash = activity.findViewById(R.id.splashView);
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(view).getWebViewClient().onPageFinished(view, BuildConfig.PORTAL_URL);
        // Advances the paused main looper 3000 ms so the fade posted by onPageFinished can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void loadErrorToastsAndFinishes() {
        MainActivity activity = launch(null).get();
        WebView view = activity.findViewById(R.id.webView);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", BuildConfig.PORTAL_URL);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot load mobile portal."));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantsGeolocation() {
        // Array so the lambda can record the answer.
        boolean[] granted = new boolean[1];
        webView(launch(null).get()).getWebChromeClient().onGeolocationPermissionsShowPrompt(
                "https://portal.fleetview.example", (origin, allow, retain) -> granted[0] = allow);
        assertTrue(granted[0]);
    }

    @Test
    public void keepsPortalLinksAndHandsOthersOn() {
        MainActivity activity = launch(null).get();
        WebView view = activity.findViewById(R.id.webView);
        // false lets the WebView load portal pages itself; true means the link went to another
        // app.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, BuildConfig.PORTAL_URL + "/events"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://maps.example/route"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://maps.example/route", started.getDataString());
    }

    @Test
    public void backGoesBackInWebViewHistory() {
        MainActivity activity = launch(null).get();
        ShadowWebView view = webView(activity);
        // Two entries make going back possible; with one there is no earlier page.
        view.pushEntryToHistory(BuildConfig.PORTAL_URL);
        view.pushEntryToHistory(BuildConfig.PORTAL_URL + "/events");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, view.getGoBackInvocations());
    }

    @Test
    public void startConfigFollowsEventId() {
        assertEquals("SHOW_EVENT=42;", startConfig(42));
        // -1 asks for the whole event list instead of one event.
        assertEquals("SHOW_ALL_EVENTS=1;", startConfig(-1));
        assertNull(startConfig(null));
    }

    @Test
    public void newIntentShowsEventOrList() {
        ActivityController<MainActivity> controller = launch(null);
        ShadowWebView view = webView(controller.get());
        // On a running activity the event is shown through javascript: URLs, not a new page load.
        controller.newIntent(new Intent().putExtra("FIREBASE_FCM_EVENT_ID", 42));
        assertEquals("javascript:eventsShowEvent(42)", view.getLastLoadedUrl());
        controller.newIntent(new Intent().putExtra("FIREBASE_FCM_EVENT_ID", -1));
        assertEquals("javascript:switchPage('events')", view.getLastLoadedUrl());
    }
}
