/*
 * Hosts an X5 web view that opens the URL from its launch intent and intercepts chosen
 * navigations. OAuth callback links start a WeChat or Weibo login, and tracking links are resolved
 * through a service before loading. Other links may be dispatched inside the app or handled as
 * uploads, and the rest load normally. After each page finishes, ShareHelper reads share info from
 * the page and reports which share channels to reveal. Event-bus events, received between onCreate
 * and onDestroy, reload a pending or given URL, start WeChat auth, or run JavaScript after an
 * image upload.
 */
package com.solvilix.biz.web;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.cookiestore.CookieSyncManager;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.api.service.TrackService;
import com.solvilix.biz.common.cview.webview.X5ProgressBarWebView;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.util.WebUrlDispatcher;
import com.solvilix.biz.misc.event.KeywordEvent;
import com.solvilix.biz.misc.event.NameEvent;
import com.solvilix.biz.misc.event.UriEvent;
import com.solvilix.biz.misc.widget.ShareMenuController;
import com.solvilix.biz.payment.PaymentErrorEvent;
import com.solvilix.biz.sns.SnsBaseActivity;
import com.solvilix.biz.sns.WechatAuthActivity;
import com.solvilix.biz.sns.WeiboAuth;
import com.solvilix.biz.sns.WeiboAuthActivity;
import com.solvilix.biz.sns.WxTransactionIds;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solvilix.util.WeiXinUtil;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class SolvilixWebPageActivity extends SnapshotFeedbackActivity {

    // Starts as the intent's url extra and is replaced by each navigation the web view loads
    // itself; copy-link and the NameEvent fallback both read it.
    private String url;
    // Last page title reported by the web view, appended to the activity name.
    private String title;

    private ShareHelper shareHelper;
    private ShareMenuController shareMenu;
    // Hidden when the menu is created and shown only once ShareHelper reports its channels.
    private MenuItem shareMenuItem;

    //微信相关
    private IWXAPI wxApi;
    private WeiboAuth weiboAuth;

    // Claims upload navigations in shouldOverrideUrlLoading and performs the image upload when a
    // UriEvent arrives.
    private UploadImageHandler urlHandler;
    // Decoded http or https redirect from an OAuth callback, loaded when a SnsBaseActivity event
    // arrives.
    private String pendingUrl;

    private X5ProgressBarWebView webView;

    @Override
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_solvilix_webpage);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        shareHelper = new ShareHelper(new ShareHelper.ShareChannelListener() {

            @Override
            public void onChannelsReady(boolean weibo, boolean wechat, boolean moment, boolean qzone) {
                // The callback may fire before the menu or its item exists, hence the null checks;
                // the item becomes visible whichever channels are reported.
                if (shareMenu != null) {
                    shareMenu.setMomentVisible(moment);
                    shareMenu.setWechatVisible(SolvilixWebPageActivity.this, wechat);
                    shareMenu.setQzoneVisible(SolvilixWebPageActivity.this, qzone);
                    shareMenu.setWeiboVisible(SolvilixWebPageActivity.this, weibo);
                }
                if (shareMenuItem != null) {
                    shareMenuItem.setVisible(true);
                }
            }
        });

        webView = (X5ProgressBarWebView) findViewById(R.id.web_view);
        // The JavaScript bridge named jsobject is added only on API 17 and up, so on older devices
        // pages see no such object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(shareHelper.new JSObject(), "jsobject");
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.setCallback(new X5ProgressBarWebView.Callback() {
            @Override
            public void onTitleReceived(String title) {
                // The title is stored only when a toolbar is available, so getActivityName
                // otherwise keeps the previous title.
                if (initToolbar() != null) {
                    SolvilixWebPageActivity.this.title = title;
                    initToolbar().setTitle(title);
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                // The first argument is the download URL, which the dialog passes to an
                // ACTION_VIEW intent.
                showDownloadDialog(s);
            }
        });

        // Weibo auth and WeChat registration are set up before the first load, so an OAuth
        // callback link can be handled from the first page on.
        initShareMenu();
        initWeiboAuth();
        registerWechatApp();

        //同步一下cookie
        CookieSyncManager.syncCookieToX5Webview(this);

        //上传相关
        urlHandler = new UploadImageHandler();

        //打开url
        url = getIntent().getStringExtra("url");
        // Loaded only after the cookie sync and the upload handler are in place, since early
        // navigations may need both.
        webView.loadUrl(url);
        // Bus events reach this activity only from here on, and onDestroy unregisters it.
        EventBusHelper.register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.biz_actionbar_webpage, menu);
        shareMenuItem = menu.findItem(R.id.action_share);
        shareMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_share) {
            if (shareMenu != null) {
                // The popup is anchored to the share item's action view.
                View v = findViewById(R.id.action_share);
                shareMenu.show(v);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the activity only when no history
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            try {
                // The web view is detached from its parent before destroy. Any exception during
                // teardown is printed and ignored, so super.onDestroy still runs.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onDestroy();

        EventBusHelper.unregister(this);
    }

    @Override
    protected String getActivityName() {
        // trimToEmpty turns a null title into an empty suffix, so before any title arrives the
        // name is just the base name.
        return super.getActivityName() + StringUtils.trimToEmpty(title);
    }


    // Asks before handing the URL to the system; the negative button only closes the dialog.
    private void showDownloadDialog(final String url) {
        new AlertDialog.Builder(this).setTitle("是否下载该文件").setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        }).show();
    }

    private class PageWebViewClient extends WebViewClient {
        /**
         * The track pattern matches http or https links that contain the track path. The oauth
         * pattern captures the platform name in group 1 and everything after redirect_url= in
         * group 2.
         */
        private final Pattern trackPattern = Pattern.compile("(http|https)://www.studyapp.example/track/");
        private final Pattern oauthPattern = Pattern.compile("studyapp.native.app://oauth/(wechat|weibo)/\\?redirect_url=(.+)");

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (shareHelper != null) {
                // Share info is fetched again after every finished page, so the share channels
                // follow the current page.
                shareHelper.fetchShareInfo(view);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled;
            // Checks run in a fixed order and the first match wins: OAuth callback, tracking link,
            // in-app dispatch, then upload.
            Matcher matcher = oauthPattern.matcher(url);
            if (matcher.find()) {
                String platform = matcher.group(1);
                String redirectUrl = matcher.group(2);
                handleAuthCallback(platform, redirectUrl);
                handled = true;
            } else if (trackPattern.matcher(url).find()) {
                fetchAndLoad(url);
                handled = true;
            } else if (WebUrlDispatcher.dispatch(SolvilixWebPageActivity.this, url, true)) {
                handled = true;
            } else {
                //处理上传事件
                if (urlHandler.handleUpload(SolvilixWebPageActivity.this, url)) {
                    // A claimed upload returns at once without recording the URL.
                    return true;
                }
                // Only links that no check claimed are remembered as the current url and left to
                // the web view to load.
                handled = false;
                SolvilixWebPageActivity.this.url = url;
            }
            return handled;
        }
    }

    private void handleAuthCallback(final String platform, final String redirectUrl) {
        if (StringUtils.equals(platform, "wechat")) {
            // A WeChat callback stops with a toast when WeChat is not installed, before the
            // redirect is decoded.
            if (!isWechatInstalled()) {
                toast("请先安装微信！");
                return;
            }
        }

        String decodeUrl;
        try {
            // The redirect arrives percent-encoded; if decoding fails, the callback is dropped
            // silently.
            decodeUrl = URLDecoder.decode(redirectUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }

        // Only http or https redirects are kept, so no other scheme can become pendingUrl.
        if (!isWebUrl(decodeUrl)) {
            return;
        }

        pendingUrl = decodeUrl;

        // Any platform other than wechat goes to Weibo, and the oauth pattern admits only those
        // two names.
        boolean isWechat = StringUtils.equals(platform, "wechat");
        if (isWechat) {
            loginWechat();
        } else {
            loginWeibo();
        }
    }

    private static boolean isWebUrl(String url) {
        // The scheme test ignores case. A URL without a scheme gives a null scheme, which matches
        // neither.
        String scheme = Uri.parse(url).getScheme();
        return StringUtils.equalsIgnoreCase(scheme, "http") || StringUtils.equalsIgnoreCase(scheme, "https");
    }

    private void fetchAndLoad(String url) {
        // The loading indicator is dismissed in both result branches.
        showLoading();

        // The track request runs on the IO scheduler, delivers on the main thread and is dropped
        // once the activity is destroyed.
        TrackService.getInstance(this)
                .track(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<String>() {
                    @Override
                    public void onSuccess(String url) {
                        dismissLoading();
                        // The resolved URL gets the same in-app dispatch chance as a tapped link
                        // before the web view loads it.
                        if (!WebUrlDispatcher.dispatch(SolvilixWebPageActivity.this, url, true)) {
                            webView.loadUrl(url);
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        dismissLoading();
                        // handleException sees the error first, and only errors it does not handle
                        // are toasted.
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded only to the Weibo auth helper.
        weiboAuth.onActivityResult(requestCode, resultCode, data);
    }


    private void loginWeibo() {
        weiboAuth.login();
    }

    private void loginWechat() {
        final SendAuth.Req req = new SendAuth.Req();
        // The transaction id comes from WxTransactionIds, and the request asks for the userinfo
        // scope with a fixed state tag.
        req.transaction = WxTransactionIds.loginTransactionId();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        wxApi.sendReq(req);
    }

    private boolean isWechatInstalled() {
        // Reports false when the API was never created.
        return wxApi != null && wxApi.isWXAppInstalled();
    }

    private void registerWechatApp() {
        // Runs in onCreate, so wxApi exists before any callback link checks it.
        wxApi = WXAPIFactory.createWXAPI(this, WeiXinUtil.getAppId(this));
        wxApi.registerApp(WeiXinUtil.getAppId(this));
    }

    private void initWeiboAuth() {
        weiboAuth = new WeiboAuth(this, new WeiboAuth.AuthCallback() {
            @Override
            public void onComplete(Bundle values) {
                // 从 Bundle 中解析 Token
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                // The parsed token and its uid are passed on to WeiboAuthActivity.
                launchWeiboAuth(token);
            }

            @Override
            public void onCancel() {
                toast("授权取消!");
            }

            @Override
            public void onException(WeiboException e) {
                toast("授权失败: " + e.getMessage());
            }
        });
    }

    private void launchWeiboAuth(Oauth2AccessToken token) {
        startActivity(WeiboAuthActivity.createIntent(this, token.getToken(), token.getUid()));
    }

    private void launchWechatAuth(String authCode) {
        startActivity(WechatAuthActivity.createIntent(this, authCode));
    }

    public void onEventMainThread(KeywordEvent evt) {
        dismissLoading();
        // The event's keyword is used as the WeChat auth code and handed to WechatAuthActivity.
        launchWechatAuth(evt.getKeyword());
    }

    public void onEventMainThread(SnsBaseActivity activity) {
        // pendingUrl is set only by handleAuthCallback and is not cleared here, so every such
        // event loads it again.
        if (StringUtils.isNotBlank(pendingUrl)) {
            //再同步一次
            CookieSyncManager.syncCookieToX5Webview(this);
            webView.loadUrl(pendingUrl);
        }
    }


    public void onEventMainThread(PaymentErrorEvent evt) {
        String errorMessage = evt.getMessage();
        // A non-blank message is loaded as a URL, and a blank one is ignored.
        if (StringUtils.isNotBlank(errorMessage)) {
            webView.loadUrl(errorMessage);
        }
    }

    public void onEventMainThread(NameEvent event) {
      String param = event.getName();
      // A blank name reloads the last remembered url instead.
      if (StringUtils.isNotBlank(param)) {
        webView.loadUrl(param);
      } else {
        webView.loadUrl(url);
      }
    }

    public void onEventMainThread(UriEvent event) {
        Uri uri = event.getUri();
        // Acts only on a URI that has a path; otherwise nothing happens.
        if (uri != null && uri.getPath() != null) {
            showLoading();
            urlHandler
                    .uploadImage(uri.getPath())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new SBRespHandler<String>() {
                        @Override
                        public void onSuccess(String javascript) {
                            dismissLoading();
                            // The upload result runs in the page because it is loaded as a
                            // javascript: URL.
                            webView.loadUrl("javascript:"+javascript);
                        }

                        @Override
                        public void onFailure(RespException error) {
                            dismissLoading();
                            if (!handleException(error)) {
                                toast(error.getMessage());
                            }
                        }
                    });
        }
    }


    private void initShareMenu() {
        // Each share channel maps to one ShareHelper call: Weibo shares by link, WeChat and
        // Moments share with the flag true and false, and Qzone uses the plain share.
        shareMenu = new ShareMenuController(this, true) {
            @Override
            public void onShareWeibo() {
                if (shareHelper != null) {
                    shareHelper.shareByLink(SolvilixWebPageActivity.this);
                }
            }

            @Override
            public void onShareWechat() {
                if (shareHelper != null) {
                    shareHelper.shareWithFlag(SolvilixWebPageActivity.this, true);
                }
            }

            @Override
            public void onShareMoments() {
                if (shareHelper != null) {
                    shareHelper.shareWithFlag(SolvilixWebPageActivity.this, false);
                }
            }

            @Override
            public void onShareQzone() {
                if (shareHelper != null) {
                    shareHelper.share(SolvilixWebPageActivity.this);
                }
            }

            @Override
            public void onCopyLink() {
                // Copies the trimmed current url, and does nothing when it is blank.
                if (StringUtils.isNotBlank(url)) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("text", url.trim());
                    cm.setPrimaryClip(mClipData);
                    toast("链接已复制到剪贴板!");
                }
            }
        };
        // Every channel starts hidden until onChannelsReady sets its visibility.
        shareMenu.setMomentVisible(false);
        shareMenu.setWechatVisible(this, false);
        shareMenu.setQzoneVisible(this, false);
        shareMenu.setWeiboVisible(this, false);
    }


    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, SolvilixWebPageActivity.class);
        // The extra key must match the one onCreate reads.
        intent.putExtra("url", url);
        return intent;
    }

}
