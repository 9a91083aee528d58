/*
 * Hosts the web part of a WeChat or Weibo login. onCreate clears all cookies, builds a login URL
 * from the intent's type and token extras plus a random state value, and loads it. The
 * WebViewClient reloads that URL while no csrftoken cookie has appeared, and it intercepts every
 * navigation, following only URLs under the social path. The first redirect to the home URL is
 * handed once to handleAuthRedirect, which subclasses implement to complete the login.
 */
package com.solvilix.biz.account.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.http.HttpUrlBuilder;
import com.solvilix.biz.common.BizActivity;
import com.solvilix.CommonWebView;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.util.GeneralUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 第三方 web 授权登录界面
 */
public abstract class WebLoginActivity extends BizActivity {

    public static final String WECHAT_LOGIN_URL =
            HttpUrlBuilder.getAbsoluteUrl("/social/complete/wechat/?code={token}&state={random}");
    public static final String WEIBO_LOGIN_URL =
            HttpUrlBuilder.getAbsoluteUrl("/social/complete/weibo/?access_token={token}&uid={uid}&state={random}");

    private static final String HOME_URL      = HttpUrlBuilder.getAbsoluteUrl("/");
    private static final String SOCIAL_URL    = HttpUrlBuilder.getAbsoluteUrl("/social/");

    protected CommonWebView webView;
    protected TextView      loadingText;

    private IndicatorWrapper indicatorWrapper;
    /**
     * Set on the first home-page redirect so handleAuthRedirect runs once even if the home URL is
     * requested again.
     */
    private boolean          redirectHandled;
    private String loginUrl;
    /**
     * Starts at 1 and is compared before incrementing, which allows up to four reloads of the
     * login URL.
     */
    private int    retryCount = 1;

    protected abstract void handleAuthRedirect(String url);

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // the query carries the auth token, so it is left out of the log
            log("onPageStarted url: " + StringUtils.substringBefore(url, "?"));
            indicatorWrapper.showIndicator();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            log("onPageFinished url: " + StringUtils.substringBefore(url, "?"));
            String cookies = CookieManager.getInstance().getCookie(url);
            // cookies 里面没有 csrftoken 的话重刷一遍 loginUrl
            if (!StringUtils.equals(loginUrl, url) || StringUtils.contains(cookies, "csrftoken")) {
                indicatorWrapper.hideIndicator();
            } else {
                // Trace: finishes with no csrftoken see 1, 2, 3 and 4 and reload each time; the
                // fifth sees 5, fails the test, and the indicator stays shown.
                if (retryCount++ < 5) {
                    webView.loadUrl(loginUrl);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            log("onRedirected url: " + StringUtils.substringBefore(url, "?"));
            // Exact match only, so a home URL with a query or fragment does not trigger the
            // handler.
            if (url.equals(HOME_URL)
                    && !redirectHandled) {
                redirectHandled = true;
                handleAuthRedirect(url);
            }
            if (url.startsWith(SOCIAL_URL)) {
                webView.loadUrl(url);
            }
            // Returning true stops the WebView from loading anything on its own, so navigations
            // outside the social path are dropped and the home redirect is never displayed.
            return true;
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_third_party_login);
        indicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        loadingText = (TextView) findViewById(R.id.loading);
        webView = (CommonWebView) findViewById(R.id.content);

        webView.setWebViewClient(webViewClient);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);

        CookieSyncManager.createInstance(this);
        // Cookies are wiped before the first load so that the csrftoken check and the session
        // reflect this login only.
        CookieManager.getInstance().removeAllCookie();

        final Intent intent = getIntent();
        int type = getIntent().getIntExtra("type", -1);
        // The MD5 of the current time in milliseconds fills the {random} state placeholder.
        final String random = GeneralUtils.md5("" + System.currentTimeMillis());

        if(type == 0) {
            String token = intent.getStringExtra("weixin_access_token");
            loginUrl = WECHAT_LOGIN_URL.replace("{token}", token)
                    .replace("{random}", random);

        }
        if(type == 1) {
            String uid = intent.getStringExtra("uid");
            String token = intent.getStringExtra("weibo_access_token");
            loginUrl = WEIBO_LOGIN_URL.replace("{token}", token)
                    .replace("{uid}", uid)
                    .replace("{random}", random);

        }
        // With a type other than 0 or 1, loginUrl stays null and nothing is loaded.
        if (StringUtils.isNotBlank(loginUrl)) {
            webView.loadUrl(loginUrl);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            try {
                // The WebView is detached and destroyed before super.onDestroy; any exception is
                // printed and swallowed so that super still runs.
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

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is passed up and closes this screen; other results are ignored and super
        // is not called.
        if (resultCode==RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    protected void log(String s) {
        Log.d("ThirdPartyLoginActivity", "ThirdPartyLoginActivity" + s);
    }

    public static Intent createWechatLoginIntent(Context context, String token) {
        Intent intent = new Intent(context, ThirdPartAuthLoginActivity.class);
        // The WeChat code is stored under the same key that onCreate reads for type 0.
        intent.putExtra("type", 0);
        intent.putExtra("weixin_access_token", token);
        return intent;
    }

    public static Intent createWeiboLoginIntent(Context context, String token, String uid) {
        Intent intent = new Intent(context, ThirdPartAuthLoginActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("weibo_access_token", token);
        intent.putExtra("uid", uid);
        return intent;
    }

}
