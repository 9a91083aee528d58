/*
 * Hosts a WebView that runs a server-side OAuth flow: subclasses supply the start URL and handle
 * the final redirect. onCreate resets the WebView cookies, copies the app's own cookies in and
 * loads the auth URL. The WebViewClient reloads that URL while its cookie lacks csrftoken. It
 * intercepts every navigation, so only the home URL (once, passed to handleRedirect) and URLs
 * under /social/ have any effect.
 */
package com.solvilix.biz.sns;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvilix.R;
import com.solvilix.base.http.HttpUrlBuilder;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.CommonWebView;
import com.solvilix.biz.common.cview.IndicatorWrapper;

import org.apache.commons.lang.StringUtils;

public abstract class OAuthWebActivity extends SnapshotFeedbackActivity {

    private static final String homeUrl = HttpUrlBuilder.getAbsoluteUrl("/");
    private static final String socialUrl = HttpUrlBuilder.getAbsoluteUrl("/social/");

    private CommonWebView webView;
    private IndicatorWrapper indicator;

    private String authUrl;

    private boolean authRedirected;
    /**
     * Starts at 1, so the check loadRetries++ < 5 reloads the auth page at most four times: values
     * 1 to 4 pass, and at 5 the indicator is hidden instead.
     */
    private int loadRetries = 1;

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            indicator.showIndicator();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            String cookie = CookieManager.getInstance().getCookie(url);
            // Only the auth page is retried, and only while its cookie string has no csrftoken;
            // StringUtils.contains treats a null cookie as not containing it.
            if (StringUtils.equals(authUrl, url) && !StringUtils.contains(cookie, "csrftoken")) {
                if (loadRetries++ < 5) {
                    webView.loadUrl(authUrl);
                } else {
                    indicator.hideIndicator();
                }
            } else {
                indicator.hideIndicator();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Because this method always returns true, the WebView never follows links itself. The
            // home URL reaches the subclass at most once per activity, even if the page goes there
            // again.
            if (url.equals(homeUrl) && !authRedirected) {
                authRedirected = true;
                handleRedirect(url);
            }

            if (url.startsWith(socialUrl)) {
                webView.loadUrl(url);
            }
            return true;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.biz_activity_sns_auth);
        indicator = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        webView = (CommonWebView) findViewById(R.id.content);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);

        // Order matters: WebView cookies are cleared first and the app's cookie store is synced in
        // afterwards, so swapping these lines would wipe the synced cookies before the auth page
        // loads.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        com.solvilix.base.http.cookiestore.CookieSyncManager.syncCookieToWebview(this);

        authUrl = getAuthUrl();
        webView.loadUrl(authUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen instead of stepping through WebView history.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            try {
                // The WebView is detached from its parent before destroy(); any exception is only
                // logged, so super.onDestroy() still runs.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    protected abstract String getAuthUrl();

    protected abstract void handleRedirect(String url);

}
