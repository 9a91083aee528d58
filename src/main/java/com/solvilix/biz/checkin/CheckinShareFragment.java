/*
 * Shows the check-in result page in a web view, lets the page trigger native actions through
 * custom-scheme links, and shares the check-in card to Weibo, WeChat or Qzone. At start it
 * restores the Checkin passed in the arguments and stores the WeChat reminder status in per-user
 * preferences. It then loads the page URL, first from cache and then from the network. A
 * CHECKIN_DIR_URL link fetches share URLs once and opens the share menu. Image shares load
 * CHECKIN_URL into a WebViewSnapshot, capture it when the render-finished link arrives, and hand
 * the file to the pending ImagePathCallback; the same link on the main page may open a one-time
 * reminder or rating dialog.
 */
package com.solvilix.biz.checkin;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.api.checkin.CheckinApiService;
import com.solvilix.api.checkin.model.Checkin;
import com.solvilix.api.checkin.model.WechatRemindStatus;
import com.solvilix.api.common.ShareUrls;
import com.solvilix.api.gimp.GimpService;
import com.solvilix.api.gimp.model.CheckinWebUrl;
import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.cookiestore.CookieSyncManager;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.checkin.prefs.CheckinWebPrefs;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.api.service.TrackService;
import com.solvilix.biz.common.cview.webview.X5ProgressBarWebView;
import com.solvilix.biz.common.ui.ToastUtils;
import com.solvilix.biz.common.util.PrefsUtil;
import com.solvilix.biz.common.util.SnapshotDir;
import com.solvilix.biz.misc.widget.WebViewSnapshot;
import com.solvilix.biz.sns.QqShare;
import com.solvilix.biz.sns.SnsShareRouter;
import com.solvilix.biz.sns.WxShare;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.solvilix.router.Router;
import com.solvilix.router.askanswer.AskAnswerLauncher;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.io.File;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 打卡结果展示, 分享页
 */
@SuppressLint("SetJavaScriptEnabled")
public class CheckinShareFragment extends BizBase {

    private X5ProgressBarWebView webView;
    private Checkin checkin;
    /**
     * Share targets for each platform, cached after the first fetch so the menu later opens
     * without a new request.
     */
    private ShareUrls shareUrls;
    /**
     * Set while a share-URL request is running so that repeated taps do not start a second
     * request.
     */
    private boolean fetchingShareUrls = false;

    private WebViewSnapshot shareHelper;
    private ShareWindow shareMenu;

    private interface ImagePathCallback {
        void onImagePath(String imagePath);
    }

    /**
     * Holds what to do with the snapshot file for the current share; each image-share click
     * replaces it before the snapshot starts.
     */
    private ImagePathCallback imageCallback;

    /**
     * True from startSnapshot until the snapshot is saved or fails; the snapshot listener acts on
     * the render-finished URL only while it is set.
     */
    private boolean awaitingRender = false;

    /**
     * Follows the share menu's link mode and is separate from the per-user preference read by
     * isWechatRemindBound(). When true, WeChat shares a link instead of an image.
     */
    private boolean wechatRemindBound = false;
    /**
     * Preference key prefixes; each use appends the current user id, so user 42 reads
     * bind_wechat_remind42 and flags stay separate for each account.
     */
    private final String bindWechatRemindKey = "bind_wechat_remind";
    private final String wechatRemindTipsKey = "show_wechat_remind_tips";
    private final String appMarketTipsKey = "show_app_market_tips";


    /**
     * 打卡 web 页与客户端约定的 scheme.
     * 截图页面渲染完成后会跳转到 {@code RENDER_FINISHED_URL}, 此时开始截屏,
     * 截屏完成后通过 ImagePathCallback 分享到指定 SNS.
     */
    private static final String CHECKIN_URL = "https://www.wordapp.example/gimp/checkin?is_screenshot=true";
    private static final String CHECKIN_DIR_URL = "wordapp.native.app://checkin/share/container/show";
    private static final String RENDER_FINISHED_URL = "wordapp.native.app://webview/render-finished";
    private static final String WEBVIEW_QUIT_URL = "wordapp.native.app://webview/quit";

    public static CheckinShareFragment newInstance(Checkin checkin) {
        CheckinShareFragment fragment = new CheckinShareFragment();
        Bundle args = new Bundle();
        // The Checkin is stored as JSON in the arguments so it survives fragment recreation;
        // onActivityCreated parses it back.
        args.putString("checkin_info", Model.toJson(checkin));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(com.solvilix.R.layout.biz_fragment_checked, container, false);
        webView = (X5ProgressBarWebView) contentView.findViewById(com.solvilix.R.id.web_view);
        webView.setWebViewClient(new CheckinWebViewClient());

        shareHelper = new WebViewSnapshot();
        // Loading shows when the capture page starts and hides on save or failure; both outcomes
        // clear awaitingRender.
        shareHelper.setListener(new WebViewSnapshot.SnapshotListener() {
            @Override
            public void onUrlChanged(String url) {
                if (awaitingRender && StringUtils.equals(RENDER_FINISHED_URL, url)) {
                    // 被调用的时机是截屏以前, 即 render 完成webview内容之后
                    shareHelper.takeSnapshot();
                }
            }

            @Override
            public void onLoadStart() {
                showLoading();
            }

            @Override
            public void onSnapshotSaved(File snapshot) {
                // With no pending callback, the saved file is simply not shared.
                if (imageCallback != null) {
                    imageCallback.onImagePath(snapshot.getAbsolutePath());
                }
                hideLoading();
                awaitingRender = false;
            }

            @Override
            public void onSnapshotFailed() {
                hideLoading();
                awaitingRender = false;
                toast("分享失败");
            }
        });
        SnapshotDir.init(getActivity());
        // The host must be a SnapshotFeedbackActivity, or this cast throws ClassCastException.
        shareHelper.show((SnapshotFeedbackActivity) getActivity(), SnapshotDir.getDir());

        shareMenu = new ShareWindow(getActivity());
        shareMenu.setShareListener(new ShareWindow.ShareWindowListener() {
            @Override
            public void onWeiboClick() {
                /**
                 * 微博分享, 会用到截图, 所以将回调写在截屏之后.
                 */
                imageCallback = new ImagePathCallback() {
                    @Override
                    public void onImagePath(String imagePath) {
                        shareToWeibo(imagePath);
                    }
                };
                startSnapshot();
            }

            @Override
            public void onWechatClick() {
                // Sharing stops with a toast when WxShare cannot register.
                if (!WxShare.registerWx(getActivity())) {
                    toast("请先安装微信");
                    return;
                }

                // Link mode shares the page URL directly; otherwise the card is captured first and
                // sent as an image.
                if (wechatRemindBound) {
                    /**
                     * 链接模式下只需要分享 URL, 不再需要截图
                     */
                    shareToWechat();
                } else {
                    imageCallback = new ImagePathCallback() {
                        @Override
                        public void onImagePath(String imagePath) {
                            shareImageToWechat(imagePath);
                        }
                    };
                    startSnapshot();
                }
            }

            @Override
            public void onQzoneClick() {
                if (!QqShare.isQqInstalled(getActivity())) {
                    toast("请先安装QQ");
                } else {
                    shareToQzone();
                }
            }

            @Override
            public void onShareTypeChanged(boolean two_column) {
                /**
                 * 当分享到微信的时候才会产生实质分享效果的影响.
                 */
                wechatRemindBound = two_column;
            }

            private void startSnapshot() {
                // Set before loadUrl so the render-finished URL of this load cannot be missed.
                awaitingRender = true;
                shareHelper.loadUrl(CHECKIN_URL);
            }
        });
        // 获取默认值
        wechatRemindBound = shareMenu.isLinkMode();

        // Cookies are synced before onActivityCreated loads any page.
        CookieSyncManager.syncCookieToX5Webview(getActivity());

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here, after onCreateView, so the web view and share menu exist before the fetches
        // below can deliver.
        checkin = Model.fromJson(getArguments().getString("checkin_info"), Checkin.class);
        fetchRemindStatus();
        loadCheckinWebUrl();
    }

    @Override
    public void onDestroy() {
        // The web view is removed from its parent before it is destroyed. Any exception during
        // teardown is logged and ignored so that super.onDestroy still runs.
        if (webView != null) {
            try {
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

    private void shareCheckinCard() {
        // Returns early while a fetch is pending or when the check-in has no trackObject. After a
        // successful fetch this method calls itself again, and with shareUrls now set the second
        // call just shows the menu. A failed fetch clears the flag so the next tap retries.
        if (shareMenu == null || fetchingShareUrls) {
            return;
        }
        if (checkin == null || checkin.trackObject == null) {
            return;
        }
        if (shareUrls != null) {
            shareMenu.show();
            return;
        }
        fetchingShareUrls = true;
        TrackService.getInstance(getActivity())
                .fetchShareUrls(checkin.trackObject.code, checkin.trackObject.shareUrl, checkin.trackObject.objectId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<ShareUrls>() {
                    @Override
                    public void onSuccess(ShareUrls respData) {
                        handleShareUrls(respData);
                    }

                    public void handleShareUrls(ShareUrls shareUrls) {
                        fetchingShareUrls = false;
                        CheckinShareFragment.this.shareUrls = shareUrls;
                        shareCheckinCard();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        fetchingShareUrls = false;
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }

    private void fetchRemindStatus() {
        CheckinApiService.getInstance(getContext())
                .fetchWechatRemindStatus()
                .subscribeOn(Schedulers.io())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<WechatRemindStatus>() {
                    @Override
                    public void onSuccess(WechatRemindStatus remindStatus) {
                        handleRemindStatus(remindStatus);
                    }

                    public void handleRemindStatus(WechatRemindStatus remindStatus) {
                        // The user counts as bound when the server reports isMocked false; the
                        // flag is saved under this user's preference key.
                        setWechatRemindBound(!remindStatus.isMocked);
                    }
                });
    }

    /**
     * 加载打卡 web url: 读取缓存中的地址, 同时从网络加载最新地址并缓存
     */
    private void loadCheckinWebUrl() {
        // concat subscribes to the cache first and to the network only after the cache completes,
        // so a cached URL shows at once and the fresh one replaces it. With an empty cache, the
        // error becomes null, filter drops it, and only the network value remains. The network
        // result is written back for next time, and network errors reach onFailure as a toast.
        Observable
                .concat(Observable.create(new Observable.OnSubscribe<CheckinWebUrl>() {
                    @Override
                    public void call(Subscriber<? super CheckinWebUrl> subscriber) {
                        String url = CheckinWebPrefs.getCheckinWebUrl(getActivity());
                        if (StringUtils.isEmpty(url)) {
                            subscriber.onError(new RuntimeException("Can not find default checkin url in cache."));
                        } else {
                            CheckinWebUrl webUrl = new CheckinWebUrl();
                            webUrl.url = url;
                            subscriber.onNext(webUrl);
                            subscriber.onCompleted();
                        }
                    }
                })
                        .onErrorReturn(new Func1<Throwable, CheckinWebUrl>() {
                            @Override
                            public CheckinWebUrl call(Throwable throwable) {
                                return null;
                            }
                        }),
                        GimpService.getInstance(getActivity())
                                .getWebCheckinUrl()
                                .doOnNext(new Action1<CheckinWebUrl>() {
                                    @Override
                                    public void call(CheckinWebUrl webUrl) {
                                        CheckinWebPrefs.setCheckinWebUrl(getActivity(), webUrl.url);
                                    }
                                }))
                .filter(new Func1<CheckinWebUrl, Boolean>() {
                    @Override
                    public Boolean call(CheckinWebUrl checkinWebUrl) {
                        return checkinWebUrl != null;
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SBRespHandler<CheckinWebUrl>() {

                    @Override
                    public void onSuccess(CheckinWebUrl data) {
                        loadWebUrl(data);
                    }

                    public void loadWebUrl(CheckinWebUrl checkinWebUrl) {
                        // Can run twice per open: first with the cached URL, then with the network
                        // one.
                        webView.loadUrl(checkinWebUrl.url);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        ToastUtils.showError(e);
                    }
                });
    }

    private void showPromptIfNeeded() {
        // A user who is not bound and has not seen the reminder tip gets that tip; otherwise the
        // rating tip appears once. For a new, unbound user, the first render shows the reminder
        // tip, the second the rating tip, and later renders show nothing.
        if (isWechatRemindBound() || isRemindTipsShown()) {
            if (!isMarketTipsShown()) {
                showMarketTipsDialog();
            }
        } else {
            showRemindTipsDialog();
        }
    }

    private void showRemindTipsDialog() {
        if (!isActivityAlive()) {
            return;
        }
        // Marked as shown before the dialog appears, so even a cancel counts and the tip is not
        // offered again to this user.
        setRemindTipsShown(true);
        new AlertDialog.Builder(getActivity())
                .setMessage("怕忘记打卡? 让乐词每天提醒你! 设置打卡提醒, 获得500贝壳奖励")
                .setPositiveButton("了解更多", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = SolvilixWebPageActivity.createIntent(getActivity(), "https://www.wordapp.example/web/wechat/reminder-help/");
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    private void showMarketTipsDialog() {
        if (!isActivityAlive()) {
            return;
        }
        setMarketTipsShown(true);
        new AlertDialog.Builder(getActivity())
                .setMessage("\n 觉得不错的话，给个好评吧 ^_^ \n")
                .setPositiveButton("去评价", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // Opens the store page for this package; if nothing handles the
                            // market: URI, startActivity throws and the toast explains why.
                            Uri localUri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                            Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
                            startActivity(localIntent);
                        } catch (Exception e) {
                            toast("抱歉！本地没有安装应用商店，无法评价");
                        }
                    }
                }).setNegativeButton("取消", null)
                .create().show();
    }

    private boolean isRemindTipsShown() {
        String tipsKey = wechatRemindTipsKey + UserPreferences.getUserId(getActivity());
        return PrefsUtil.getBoolean(getContext(), tipsKey, false);
    }

    private void setRemindTipsShown(boolean complete) {
        String tipsKey = wechatRemindTipsKey + UserPreferences.getUserId(getActivity());
        PrefsUtil.putBoolean(getContext(), tipsKey, complete);
    }

    public boolean isWechatRemindBound() {
        String bindKey = bindWechatRemindKey + UserPreferences.getUserId(getActivity());
        return PrefsUtil.getBoolean(getContext(), bindKey, false);
    }

    public void setWechatRemindBound(boolean bound) {
        String bindKey = bindWechatRemindKey + UserPreferences.getUserId(getActivity());
        PrefsUtil.putBoolean(getContext(), bindKey, bound);
    }

    private void setMarketTipsShown(boolean complete) {
        String tipsKey = appMarketTipsKey + UserPreferences.getUserId(getActivity());
        PrefsUtil.putBoolean(getActivity(), tipsKey, complete);
    }

    private boolean isMarketTipsShown() {
        String tipsKey = appMarketTipsKey + UserPreferences.getUserId(getActivity());
        return PrefsUtil.getBoolean(getActivity(), tipsKey, false);
    }

    private void shareToWeibo(String imagePath) {
        // Each share method returns silently when the check-in or its messages are missing or the
        // activity is gone. shareUrls is already set here, because in this class the menu is shown
        // from shareCheckinCard only after the URLs arrive.
        if (checkin == null || checkin.msgs == null) {
            return;
        }
        if (!isActivityAlive()) {
            return;
        }
        String message = checkin.msgs.getWeibo();
        SnsShareRouter.shareCheckin(getActivity(), checkin.id, message, shareUrls.weibo, imagePath);
    }

    private void shareToWechat() {
        if (checkin == null || checkin.msgs == null) {
            return;
        }
        if (!isActivityAlive()) {
            return;
        }
        String message = checkin.msgs.getWechat();
        WxShare.getInstance()
                .shareWebpageCheckin(getActivity(), message, "英语很难学，我们有方法。坚持不容易，请一道前行。乐词网。", shareUrls.wechat, checkin.id, false);
    }

    private void shareImageToWechat(String imagePath) {
        if (checkin == null || checkin.msgs == null) {
            return;
        }
        if (!isActivityAlive()) {
            return;
        }
        // Image-only share: the check-in id goes along, but no message text is sent.
        WxShare.getInstance().shareImageFile(imagePath, checkin.id, false);
    }

    private void shareToQzone() {
        if (checkin == null || checkin.msgs == null) {
            return;
        }
        if (!isActivityAlive()) {
            return;
        }
        String message = checkin.msgs.getQzone();
        long objectId = checkin.id;
        // The same message string is passed in both text positions.
        QqShare.getInstance().shareCheckinToQzone(getActivity(), message, message, shareUrls.qzone, objectId);
    }

    private class CheckinWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL means this web view never follows link navigations
            // itself. Only the three native links below do anything; any other URL is dropped.
            if (StringUtils.startsWith(url, CHECKIN_DIR_URL)) {
                shareCheckinCard();
            } else if (StringUtils.startsWith(url, RENDER_FINISHED_URL)) {
                // The main page's render-finished link triggers the one-time prompts, separately
                // from the snapshot listener's check of the same URL.
                showPromptIfNeeded();
            } else if (StringUtils.startsWith(url, WEBVIEW_QUIT_URL)) {
                Router.getLauncher(AskAnswerLauncher.class).startAskAnswerEntranceActivity(getActivity());
                // Leaving opens the ask-answer entrance and finishes this activity.
                getActivity().finish();
            }
            return true;
        }
    }
}
