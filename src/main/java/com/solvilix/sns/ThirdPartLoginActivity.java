/*
 * Turns login tokens from the launching intent into a server URL, loads it in a WebView with
 * caching off, and follows page events to spot the end of the login. onPageFinished reloads the
 * token URL a limited number of times while no csrftoken cookie is present for it.
 * shouldOverrideUrlLoading detects the redirect to the host root once, guarded by mIsLoginSuccess,
 * and lets only URLs under social/ load in the WebView. onLoginSuccess hides the WebView and
 * starts the login handler, and onActivityResult closes this screen when that handler reports
 * success. createWeixinIntent and createWeiboIntent set the extras that onCreate reads.
 */
package com.solvilix.sns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solvilix.CommonWebView;
import com.solvilix.R;
import com.solvilix.common.activity.CommonBaseActivity;
import com.solvilix.http.APIClient;
import com.solvilix.util.Misc;
import com.solvilix.widget.IndicatorWrapper;

import org.apache.commons.lang.StringUtils;

import java.security.SecureRandom;

/**
 * Completes a WeChat or Weibo login by loading a server URL in a WebView. On the redirect to the
 * home page it copies cookies to the app and starts the handler of "com.solvilix.thirdpart.login".
 * RESULT_OK is returned only when that handler reports OK, and back returns RESULT_CANCELED.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ThirdPartLoginActivity extends CommonBaseActivity {

    /**
     * Extra keys are private, so callers must build the intent with createWeixinIntent or
     * createWeiboIntent.
     */
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_WEIBO_USER_ID = "uid";
    private static final String EXTRA_WEIBO_ACCESS_TOKEN = "weibo_access_token";
    private static final String EXTRA_WEIXIN_ACCESS_TOKEN = "weixin_access_token";

    /**
     * Values stored under EXTRA_TYPE. Any other value, including the -1 default used in onCreate,
     * builds no URL, so nothing is loaded.
     */
    public static final int TYPE_WEIXIN = 0;
    public static final int TYPE_WEIBO = 1;

    /**
     * onCreate replaces {token} and {random}, plus {uid} for Weibo, with String.replace; random is
     * a fresh value from randomState.
     */
    public static final String URL_WEIXIN_LOGIN = APIClient.HOST
            + "social/complete/wechat/?code={token}&state={random}";
    public static final String URL_WEIBO_LOGIN = APIClient.HOST
            + "social/complete/weibo/?access_token={token}&uid={uid}&state={random}";

    private IndicatorWrapper mIndicatorWrapper;
    private CommonWebView mWebView;
    private TextView mTvAutoLogin;

    /**
     * Keeps onLoginSuccess from running twice if the home URL is redirected to more than once.
     */
    private boolean mIsLoginSuccess;

    /**
     * The exact URL first loaded; onPageFinished compares finished URLs against it to decide
     * whether to retry.
     */
    private String mTargetTokenUrl;
    /**
     * Counts loads of the token URL and starts at 1 for the load in onCreate. With the check
     * mTryTimes++ < 5, the values 1 to 4 each trigger a reload, so there are at most 4 reloads and
     * 5 loads in total.
     */
    private int mTryTimes = 1;

    /**
     * A redirect to exactly this string, the bare API host, is taken as a finished login.
     */
    private static final String URL_HOME = APIClient.HOST;
    private static final String URL_SOCIAL = URL_HOME + "social/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_login);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mIndicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        mTvAutoLogin = (TextView) findViewById(R.id.loading);
        mWebView = (CommonWebView) findViewById(R.id.content);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each retry of the token URL go to the network rather than to a
        // cached copy.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAppCacheEnabled(false);

        Intent intent = getIntent();
        int type = getIntent().getIntExtra(EXTRA_TYPE, -1);
        String random = randomState();
        if (type == TYPE_WEIXIN) {
            String token = intent.getStringExtra(EXTRA_WEIXIN_ACCESS_TOKEN);
            // The token extra must be non-null, because String.replace throws NullPointerException
            // for a null replacement. The same holds for the Weibo uid and token.
            mTargetTokenUrl = URL_WEIXIN_LOGIN.replace("{token}", token).replace("{random}", random);
        }
        if (type == TYPE_WEIBO) {
            String uid = intent.getStringExtra(EXTRA_WEIBO_USER_ID);
            String token = intent.getStringExtra(EXTRA_WEIBO_ACCESS_TOKEN);
            mTargetTokenUrl = URL_WEIBO_LOGIN.replace("{token}", token).replace("{uid}", uid).replace("{random}", random);
        }

        // For an unknown type mTargetTokenUrl stays null, so the WebView stays empty until the
        // user goes back.
        if (StringUtils.isNotBlank(mTargetTokenUrl)) {
            mWebView.loadUrl(mTargetTokenUrl);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The Up button also routes here, so both ways out report RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            try {
                // The WebView is removed from its parent and its children cleared before
                // destroy(). Any exception is only printed, so super.onDestroy still runs.
                ViewGroup parent = ((ViewGroup) mWebView.getParent());
                if (parent != null) {
                    parent.removeView(mWebView);
                }
                mWebView.removeAllViews();
                mWebView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Encodes 16 SecureRandom bytes as 32 lowercase hex digits. The & 0xff mask turns a byte of -1
     * into 255, which prints as "ff" instead of a sign-extended value.
     */
    private static String randomState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // Drops the query part so that login tokens in the URL are not logged
    private static String withoutQuery(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            d("onPageStarted url: " + withoutQuery(url));
            mIndicatorWrapper.showIndicator();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            d("onPageFinished url: " + withoutQuery(url));
            // May be null when no cookie is set. StringUtils.contains returns false for null, so a
            // null cookie string also counts as missing and triggers a retry.
            String cookieStr = CookieManager.getInstance().getCookie(url);

            // Reload the token URL until the session cookie is set, at most a few times
            if (StringUtils.equals(mTargetTokenUrl, url) && !StringUtils.contains(cookieStr, "csrftoken")) {
                if (mTryTimes++ < 5) {
                    mWebView.loadUrl(mTargetTokenUrl);
                }
            } else {
                // Once the retries run out, the token URL keeps taking the first branch, so this
                // hide is not reached for it.
                mIndicatorWrapper.hideIndicator();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            d("onRedirected url: " + withoutQuery(url));
            // Exact string equality: the host with any extra path or query does not count as
            // success.
            if (url.equals(URL_HOME) && ! mIsLoginSuccess) {
                mIsLoginSuccess = true;
                onLoginSuccess(url);
            }
            // Because this method always returns true, the WebView never follows a redirect by
            // itself. Only URLs under social/ are loaded explicitly, and all others, including the
            // home URL, are dropped.
            if (url.startsWith(URL_SOCIAL)) {
                mWebView.loadUrl(url);
            }
            return true;
        }
    };

    private void onLoginSuccess(String url) {
        // Runs before the handler activity is started, so cookie syncing is done first.
        Misc.syncCookieToApp(this, url);
        mWebView.setVisibility(View.GONE);
        mTvAutoLogin.setVisibility(View.VISIBLE);
        try {
            Intent intent = new Intent();
            intent.setAction("com.solvilix.thirdpart.login");
            intent.setData(Uri.parse("solvilix://" + getPackageName()));
            // If no activity handles the action, startActivityForResult throws. The catch then
            // finishes without calling setResult, so the caller receives RESULT_CANCELED.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither requestCode nor data is checked. Any result other than RESULT_OK leaves this
        // screen open, with the WebView hidden and the auto-login text showing.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The token is placed in the URL's code parameter by onCreate.
     */
    public static Intent createWeixinIntent(Context context, String token) {
        Intent intent = new Intent(context, ThirdPartLoginActivity.class);
        intent.putExtra(EXTRA_TYPE, TYPE_WEIXIN);
        intent.putExtra(EXTRA_WEIXIN_ACCESS_TOKEN, token);
        return intent;
    }

    /**
     * The access token and uid fill the {token} and {uid} placeholders of URL_WEIBO_LOGIN in
     * onCreate.
     */
    public static Intent createWeiboIntent(Context context, String accessToken, String uid) {
        Intent intent = new Intent(context, ThirdPartLoginActivity.class);
        intent.putExtra(EXTRA_TYPE, TYPE_WEIBO);
        intent.putExtra(EXTRA_WEIBO_ACCESS_TOKEN, accessToken);
        intent.putExtra(EXTRA_WEIBO_USER_ID, uid);
        return intent;
    }

    @Override
    protected void d(String msg) {
        Log.d("ThirdPartyLoginActivity", "ThirdPartyLoginActivity" + msg);
    }
}
