/*
 * Gets a fresh Weibo authorization and then performs one pending share request. onCreate starts
 * the Weibo login at once, and the returned token becomes a reauth URL loaded in the WebView. When
 * a redirect reaches the site root, the intent's action decides which share call loginSuccess
 * makes. The four create*Intent factories fix the action and the extras that each share call reads
 * back. Each share call closes the screen when it ends; on a 401 it first starts a new instance
 * with the same data, which repeats login and share.
 */
package com.solvilix.sns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonElement;
import com.solvilix.CommonWebView;
import com.solvilix.R;
import com.solvilix.app.BaseActivity;
import com.solvilix.common.activity.CommonBaseActivity;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.util.Misc;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 分享授权页面，分享前需要先登录
 */
@SuppressLint("SetJavaScriptEnabled")
public class SocialLoginActivity extends CommonBaseActivity {
    public static final String ACTION_SHARE_COMMON = "common_share";
    public static final String ACTION_SHARE_RECOMMEND = "recommend_share";
    public static final String ACTION_SHARE_LISTEN_SCORE = "listen_score_share";
    public static final String ACTION_SHARE_CHECKIN = "checkin_share";
    /**
     * {token}, {uid} and {random} are filled in the Weibo onComplete callback below.
     */
    public static final String URL_SOCIAL_LOGIN = APIClient.HOST +
            "social/complete/weibo/?access_token={token}&uid={uid}&state={random}&action=reauth";

    private CommonWebView mWebView;
    private Pattern mPattern = Pattern.compile("^http://www.vocab-app.example(:[0-9]{2,})?/$");
    private WeiboLoginHelper<APIClient> mWeiboLoginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Misc.syncCookieToWebview(this);
        mWebView = (CommonWebView) findViewById(R.id.content);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A successful Weibo auth loads the reauth URL with a new random state (the MD5 of the
        // current time in milliseconds); cancel or error closes the screen with a message.
        mWeiboLoginHelper = new WeiboLoginHelper<APIClient>(this, new WeiboLoginHelper.OnWeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                String random = Misc.md5("" + System.currentTimeMillis());
                String url = URL_SOCIAL_LOGIN.replace("{token}", accessToken.getToken())
                        .replace("{uid}", accessToken.getUid())
                        .replace("{random}", random);
                mWebView.loadUrl(url);
            }
            @Override
            public void onCancel() {
                showToast("授权取消!");
                finish();
            }
            @Override
            public void onWeiboException(WeiboException e) {
                showToast("授权失败!");
                finish();
            }
        });
        // Login starts as soon as the screen is created; nothing loads in the WebView until the
        // token arrives.
        mWeiboLoginHelper.loginWithWeibo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is how the Weibo authorization result reaches the helper's listener.
        mWeiboLoginHelper.authorizeCallBack(requestCode, resultCode, data);
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The progress dialog is shown on every page start and dismissed on every page finish,
            // so it spans each redirect.
            showProgressDialog("正在授权...");
            d("page start " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgressDialog();
            d("page finish " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            d("page override " + url);
            // A root-URL redirect ends login: it triggers the share and is not loaded. Any other
            // URL is left to the default WebViewClient handling.
            Matcher m = mPattern.matcher(url);
            if (m.find()) {
                loginSuccess();
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    };

    /**
     * Reads back the extras that the matching factory stored; an id missing from the intent
     * becomes -1. A missing or unknown action starts no share and leaves the screen open.
     */
    private void loginSuccess() {
        final Intent i = getIntent();
        if (ACTION_SHARE_COMMON.equals(i.getAction())) {
            String content = i.getStringExtra("content");
            String imageUrl = i.getStringExtra("img_url");
            String shareUrl = i.getStringExtra("share_url");
            share(this, content, imageUrl, shareUrl);
        } else if (ACTION_SHARE_RECOMMEND.equals(i.getAction())) {
            String content = i.getStringExtra("content");
            String imageUrl = i.getStringExtra("img_url");
            shareRecommend(this, content, imageUrl);
        } else if (ACTION_SHARE_LISTEN_SCORE.equals(i.getAction())) {
            long articleId = i.getLongExtra("article_id", -1);
            shareListenScore(this, articleId);
        } else if (ACTION_SHARE_CHECKIN.equals(i.getAction())) {
            long checkinId = i.getLongExtra("checkin_id", -1);
            shareCheckin(this, checkinId);
        }
    }

    /**
     * Blank arguments become empty strings, so each extra is present and non-null; the recommend
     * factory stores its values as given.
     */
    public static Intent createIntent(Context context, String content, String imageUrl, String url) {
        url = StringUtils.isBlank(url) ? "" : url;
        content = StringUtils.isBlank(content) ? "" : content;
        imageUrl = StringUtils.isBlank(imageUrl) ? "" : imageUrl;

        Intent i = new Intent(context, SocialLoginActivity.class);
        i.putExtra("content", content);
        i.putExtra("img_url", imageUrl);
        i.putExtra("share_url", url);
        i.setAction(ACTION_SHARE_COMMON);
        return i;
    }

    public static Intent createRecommendIntent(Context context, String content, String imageUrl) {
        Intent i = new Intent(context, SocialLoginActivity.class);
        i.putExtra("content", content);
        i.putExtra("img_url", imageUrl);
        i.setAction(ACTION_SHARE_RECOMMEND);
        return i;
    }

    public static Intent createCheckinIntent(Context context, long checkinId) {
        Intent i = new Intent(context, SocialLoginActivity.class);
        i.putExtra("checkin_id", checkinId);
        i.setAction(ACTION_SHARE_CHECKIN);
        return i;
    }

    public static Intent createListenScoreIntent(Context context, long articleId) {
        Intent i = new Intent(context, SocialLoginActivity.class);
        i.putExtra("article_id", articleId);
        i.setAction(ACTION_SHARE_LISTEN_SCORE);
        return i;
    }

    @Override
    protected void d(String msg) {
        // 日志中隐去 token
        String safeMsg = msg == null ? null : msg.replaceAll("access_token=[^&]*", "access_token=***");
        Log.d("SocialLoginActivity", "SocialLoginActivity " + safeMsg);
    }

    /**
     * On a 401 the same content is queued again through a new login screen before this one closes.
     * onAuthenticationFailure instead ends with a timeout message. Errors taken by
     * handleCommonException only close the screen.
     */
    public void share(BaseActivity<?> context, final String content, final String imageUrl, final String shareUrl) {
        showProgressDialog("请稍后，正在分享...");
        mClient.share(context, content, imageUrl, shareUrl, new DataResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JsonElement data) {
                dismissProgressDialog();
                showToast(R.string.share_success);
                finish();
            }

            @Override
            public void onFailure(ModelResponseException exception, JsonElement errorResponse) {
                // When called from loginSuccess, context is this activity, so this is the same
                // common handler the other share calls use.
                if (!context.handleCommonException(exception)) {
                    if (exception.getStatusCode() == 401) {
                        startActivity(SocialLoginActivity.createIntent(context, content, imageUrl, shareUrl));
                    } else {
                        showToast(exception.getMessage());
                    }
                }
                finish();
            }

            @Override
            protected void onAuthenticationFailure() {
                dismissProgressDialog();
                showToast("登录超时，请重新登录");
                finish();
            }
        });
    }

    /**
     * Same flow as share, for a check-in id; the retry intent keeps the same id.
     */
    public void shareCheckin(BaseActivity<?> context, final long checkinId) {
        showProgressDialog("请稍后，正在分享...");
        mClient.shareCheckin(context, checkinId, new DataResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JsonElement data) {
                dismissProgressDialog();
                showToast(R.string.share_success);
                finish();
            }

            @Override
            public void onFailure(ModelResponseException exception, JsonElement errorResponse) {
                if (!handleCommonException(exception)) {
                    if (exception.getStatusCode() == 401) {
                        startActivity(SocialLoginActivity.createCheckinIntent(context, checkinId));
                    } else {
                        showToast(exception.getMessage());
                    }
                }
                finish();
            }

            @Override
            protected void onAuthenticationFailure() {
                dismissProgressDialog();
                showToast("登录超时，请重新登录");
                finish();
            }
        });
    }

    /**
     * Shares content and image with no link by calling the general share API with a null share
     * URL; a 401 retries through createRecommendIntent.
     */
    public void shareRecommend(BaseActivity<?> context, final String content, final String imgUrl) {
        showProgressDialog("请稍后，正在分享...");
        mClient.share(context, content, imgUrl, null, new DataResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JsonElement data) {
                dismissProgressDialog();
                showToast(R.string.share_success);
                finish();
            }

            @Override
            public void onFailure(ModelResponseException exception, JsonElement errorResponse) {
                if (!handleCommonException(exception)) {
                    if (exception.getStatusCode() == 401) {
                        startActivity(SocialLoginActivity.createRecommendIntent(context, content, imgUrl));
                    } else {
                        showToast(exception.getMessage());
                    }
                }
                finish();
            }

            @Override
            protected void onAuthenticationFailure() {
                dismissProgressDialog();
                showToast("登录超时，请重新登录");
                finish();
            }
        });
    }

    /**
     * Same flow as share, for an article id; a 401 restarts login with createListenScoreIntent, so
     * the same article is shared once the new token arrives.
     */
    public void shareListenScore(BaseActivity<?> context, final long articleId) {
        showProgressDialog("请稍后，正在分享...");
        mClient.shareListenScore(context, articleId, new DataResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JsonElement data) {
                dismissProgressDialog();
                showToast(R.string.share_success);
                finish();
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                if (!context.handleCommonException(e)) {
                    if (e.getStatusCode() == 401) {
                        startActivity(SocialLoginActivity.createListenScoreIntent(context, articleId));
                    } else {
                        showToast(e.getMessage());
                    }
                }
                finish();
            }

            @Override
            protected void onAuthenticationFailure() {
                dismissProgressDialog();
                showToast("登录超时，请重新登录");
                finish();
            }
        });
    }
}
