/*
 * Runs the change step for a user's linked social account inside a WebView, and switches to Weibo
 * or WeChat sign-in when the server redirects to a failure page. onCreate builds the change,
 * failure and success URLs for the cached user's backend. It then loads either the change page or,
 * when a WeChat code was passed in, the WeChat completion URL. mWebViewClient watches each
 * navigation: failure URLs start the matching SDK login, and success URLs refresh the cached user
 * once and close the screen. Weibo tokens arrive through onActivityResult into the helper's
 * listener, which loads the Weibo completion URL in the same WebView.
 */
package com.solvilix.sns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonElement;
import com.solvilix.CommonWebView;
import com.solvilix.R;
import com.solvilix.account.UserCache;
import com.solvilix.common.activity.CommonBaseActivity;
import com.solvilix.http.APIClient;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.User;
import com.solvilix.util.Misc;
import com.solvilix.util.WeiXinUtil;
import com.solvilix.widget.IndicatorWrapper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.commons.lang.StringUtils;

@SuppressLint("SetJavaScriptEnabled")
public class AccountCompleteActivity extends CommonBaseActivity {
    public static final int REQUEST_CODE_ACCOUNT = 68;
    public static final int RESULT_CODE_ACCOUNT = 69;

    /**
     * Filled in onCreate from the code extra and a fresh random state; the Weibo template below is
     * filled the same way in the Weibo auth callback.
     */
    private static final String URL_WEIXIN_LOGIN_AND_COMPLETE =
            APIClient.HOST + "social/complete/wechat/?code={code}&state={random}&action=change";

    private static final String URL_WEIBO_LOGIN_AND_COMPLETE =
            APIClient.HOST + "social/complete/weibo/?access_token={token}&uid={uid}&state={random}&action=change";

    /**
     * Templates that onCreate overwrites with the backend substituted; being static, every
     * instance shares the last values set, and shouldOverrideUrlLoading compares redirects against
     * them.
     */
    private static String URL_COMPLETE = APIClient.HOST + "social/change/{backend}/";
    private static String URL_FAILURE = APIClient.HOST + "social/change/{backend}/fail/";
    private static String URL_SUCCESS = APIClient.HOST + "social/change/{backend}/success/";

    private CommonWebView mWebView;
    private IndicatorWrapper mIndicatorWrapper;
    private String mBackend;
    /**
     * Set on the first success redirect so updateUserInfo runs once; cleared when that request
     * fails so a later success redirect can retry.
     */
    private boolean mIsLoginSuccess;
    private WeiboLoginHelper<APIClient> mWeiboLoginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_complete);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        initWeiboLoginComponent();

        Misc.syncCookieToWebview(this);
        mIndicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        mWebView = (CommonWebView) findViewById(R.id.content);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Pages are fetched without cache and form data is not stored, so each visit reflects the
        // server's current state.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setSaveFormData(false);
        // 仅在 API 18 及以下关闭密码保存
        if (Build.VERSION.SDK_INT <= 18) {
            mWebView.getSettings().setSavePassword(false);
        }

        mBackend = UserCache.user(this).backend;
        // The templates are reset first because the previous onCreate replaced {backend} in these
        // statics; without this, a new instance would keep the old backend. With backend "weibo",
        // URL_COMPLETE becomes HOST + "social/change/weibo/"; a blank backend leaves the literal
        // {backend} in place.
        URL_COMPLETE = APIClient.HOST + "social/change/{backend}/";
        URL_FAILURE = APIClient.HOST + "social/change/{backend}/fail/";
        URL_SUCCESS = APIClient.HOST + "social/change/{backend}/success/";
        if (StringUtils.isNotBlank(mBackend)) {
            URL_COMPLETE = URL_COMPLETE.replace("{backend}", mBackend);
            URL_FAILURE = URL_FAILURE.replace("{backend}", mBackend);
            URL_SUCCESS = URL_SUCCESS.replace("{backend}", mBackend);
        }
        String url = URL_COMPLETE;
        // A code extra, as set by createWeixinIntent, switches the first page to the WeChat
        // completion URL; the random state is the MD5 of the current time in milliseconds as text.
        if (getIntent() != null && getIntent().getStringExtra("code") != null) {
            String random = Misc.md5("" + System.currentTimeMillis());
            String code = getIntent().getStringExtra("code");
            url = URL_WEIXIN_LOGIN_AND_COMPLETE.replace("{code}", code).replace("{random}", random);
        }

        mWebView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, so the Weibo helper can pick out its own authorization result
        // and call onComplete, onCancel or onWeiboException.
        mWeiboLoginHelper.authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            try {
                // The WebView is detached from its parent and emptied before destroy; any
                // exception is printed so super.onDestroy still runs.
                ViewGroup parent = (ViewGroup) mWebView.getParent();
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

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            d("onPageStarted url: " + url);
            mIndicatorWrapper.showIndicator();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            d("onPageFinished url: " + url);
            mIndicatorWrapper.hideIndicator();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            d("onRedirected url: " + url);
            // Matches the change URL with or without its trailing slash: for
            // "social/change/weibo/" the substring drops the last "/", giving
            // "social/change/weibo". Only that URL is loaded again here; since the method always
            // returns true, every other redirect is either handled below or not loaded.
            if (url.equals(URL_COMPLETE) ||
                    url.equals(URL_COMPLETE.substring(0, URL_COMPLETE.length() - 1))) {
                mWebView.loadUrl(url);
            }
            // A failure redirect starts a fresh SDK login for the current backend; backends other
            // than weibo and wechat get no action.
            if (url.startsWith(URL_FAILURE)) {
                if (mBackend.equals("weibo")) {
                    weibo();
                } else if (mBackend.equals("wechat")) {
                    weixin();
                }
            }
            // The flag keeps repeated success redirects from starting more than one user refresh.
            if (url.startsWith(URL_SUCCESS) && !mIsLoginSuccess) {
                mIsLoginSuccess = true;
                updateUserInfo();
            }
            return true;
        }
    };

    /**
     * A token from a Weibo login becomes the Weibo completion URL with a new random state and is
     * loaded in this WebView, continuing the change flow; cancel or error shows a message and
     * closes the screen.
     */
    private void initWeiboLoginComponent() {
        mWeiboLoginHelper = new WeiboLoginHelper<APIClient>(this, new WeiboLoginHelper.OnWeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                String random = Misc.md5("" + System.currentTimeMillis());
                String url = URL_WEIBO_LOGIN_AND_COMPLETE.replace("{token}", accessToken.getToken())
                        .replace("{uid}", accessToken.getUid()).replace("{random}", random);
                mWebView.loadUrl(url);
            }

            @Override
            public void onCancel() {
                showToast("授权取消!");
                finish();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                showToast("授权失败: " + e.getMessage());
                finish();
            }
        });
    }

    private void weibo() {
        mWeiboLoginHelper.loginWithWeibo();
    }

    /**
     * Sends a WeChat authorization request with the userinfo scope when the WeChat app is
     * installed, and otherwise shows a prompt; in both cases this screen closes. A code reaches
     * onCreate only through createWeixinIntent.
     */
    private void weixin() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, WeiXinUtil.getAppId(this));
        api.registerApp(WeiXinUtil.getAppId(this));
        if (api.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_login";
            req.transaction = WeixinTransactionUtil.buildAccountTransaction();
            api.sendReq(req);
        } else {
            showToast("请安装微信客户端");
        }
        finish();
    }

    /**
     * Fetches the current user, stores it in UserCache and closes the screen; on failure the
     * success flag is cleared and the error goes to handleCommonException or to a toast.
     */
    private void updateUserInfo() {
        showProgressDialog();
        mClient.user(getApplicationContext(), new ModelResponseHandler<User>(User.class) {

            @Override
            public void onSuccess(int statusCode, User data) {
                UserCache.update(getApplicationContext(), data);
                dismissProgressDialog();
                showToast("更新个人信息成功!");
                finish();
            }

            @Override
            public void onFailure(ModelResponseException exception, JsonElement errorResponse) {
                mIsLoginSuccess = false;
                if (!handleCommonException(exception)) {
                    showToast(exception.getMessage());
                }
            }
        });
    }

    public static Intent createWeixinIntent(Context context, String code) {
        Intent intent = new Intent(context, AccountCompleteActivity.class);
        intent.putExtra("code", code);
        return intent;
    }

    @Override
    protected void d(String msg) {
        // 日志中隐去 token 和授权码
        String safeMsg = msg == null ? null : msg.replaceAll("(access_token|code)=[^&]*", "$1=***");
        Log.d("AccountCompleteActivity", "AccountCompleteActivity" + safeMsg);
    }
}
