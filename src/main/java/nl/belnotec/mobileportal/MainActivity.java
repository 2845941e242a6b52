/*
 * Hosts the mobile portal in a WebView behind a splash image that fades out once a page has
 * loaded. Links under PORTAL_URL stay in the WebView, and all other links are handed to other
 * apps. An event id extra, put there by NotificationBroadcastReceiver, decides what the portal
 * shows. On a fresh start it reaches the page through JSInterface's start config; when the running
 * activity is reused, it calls the page's JavaScript functions directly.
 */
package nl.belnotec.mobileportal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Main activity of the application
 */
public class MainActivity extends Activity {
    private WebView mWebView;
    private ViewPropertyAnimator mViewPropertyAnimator;
    private ImageView mSplashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mViewPropertyAnimator = null;
		mSplashView = findViewById(R.id.splashView);
		// ViewPropertyAnimator needs API 14; on older devices mViewPropertyAnimator stays null and
		// onPageFinished hides the splash without animation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mViewPropertyAnimator = mSplashView.animate();
            // withEndAction needs API 16, so API 14 and 15 use an animator listener; both hide the
            // splash after the fade so it no longer covers the WebView.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mViewPropertyAnimator.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mSplashView.setVisibility(View.GONE);
                    }
                });
            } else {
                mViewPropertyAnimator.withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mSplashView.setVisibility(View.GONE);
                    }
                });
            }
        }

        mWebView = findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
	    webSettings.setGeolocationEnabled(true);

	    mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (mViewPropertyAnimator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Setting these properties starts the animation: the splash waits 1500 ms,
                    // then fades to transparent over 1000 ms.
                    mViewPropertyAnimator.alpha(0f).setDuration(1000).setStartDelay(1500);
                } else {
                    mSplashView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getApplicationContext(), "Cannot load mobile portal. Do you have a working internet connection? Or try again later...", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a prefix match, so any URL beginning with the portal address stays in
                // the WebView; returning false lets it load there.
                if (url.startsWith(BuildConfig.PORTAL_URL)) {
                    return false;
                }
                else {
                    //Create an Intent to use ACTION_VIEW and use the URL you requested.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    //Hand the URL to another app, like a browser.
                    startActivity(i);
                }

                //The URL was handled outside the WebView
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location access to the requesting origin each time without retaining the
                // decision, so no prompt is shown.
                callback.invoke(origin, true, false);
            }
        });

        JSInterface jsi = new JSInterface(this);
        Intent intent = getIntent();
        // 0 is also the default when the extra is missing, which leaves the start config null.
        // Example: id 42 gives SHOW_EVENT=42;, and -1 gives SHOW_ALL_EVENTS=1;.
        int event_id = intent.getIntExtra("FIREBASE_FCM_EVENT_ID", 0);
        if (event_id > 0) {
            jsi.setStartConfig("SHOW_EVENT=" + event_id + ";");
        } else if(event_id == -1) {
            jsi.setStartConfig("SHOW_ALL_EVENTS=1;");
        }
        // Registered before loadUrl so the page can find AppJSInterface when its scripts run.
        mWebView.addJavascriptInterface(jsi, "AppJSInterface");

        mWebView.loadUrl(BuildConfig.PORTAL_URL);
    }

    @Override
    protected void onNewIntent (Intent intent) {
        // Reached when the receiver's SINGLE_TOP launch finds this activity on top; the page is
        // already loaded, so its functions are called instead of reloading it.
        int event_id = intent.getIntExtra("FIREBASE_FCM_EVENT_ID", 0);
        if (event_id > 0) {
            mWebView.loadUrl("javascript:eventsShowEvent(" + event_id + ")");
        } else if(event_id == -1) {
            // Two separate javascript: loads: the event list is reloaded first, then the events
            // page is shown.
            mWebView.loadUrl("javascript:eventLoadList()");
            mWebView.loadUrl("javascript:switchPage('events')");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }
}
