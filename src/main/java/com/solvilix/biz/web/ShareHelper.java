/*
 * Collects share details from the page shown in a WebView and passes them to native share calls.
 * fetchShareInfo runs four scripts that read the page title and the description, share_url and
 * share_channels meta tags, then call the same-named methods of JSObject on window.jsobject. Those
 * callbacks fill one shared WebShareInfo. The channels callback also tells the listener, on the
 * main thread, which share buttons to show. The share methods read the same WebShareInfo later and
 * do nothing while isValid is false.
 */
package com.solvilix.biz.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.solvilix.base.http.Model;
import com.solvilix.biz.common.model.WebShareInfo;
import com.solvilix.biz.sns.QqShare;
import com.solvilix.biz.sns.SnsShareRouter;
import com.solvilix.biz.sns.WxShare;
import android.webkit.WebView;

import org.apache.commons.lang.StringUtils;

public class ShareHelper {
    public interface ShareChannelListener {
        void onChannelsReady(boolean showWeibo, boolean showWechatFriends, boolean showWechatMoments, boolean showQzone);
    }

    /**
     * Written by the JSObject callbacks and read by the share methods. It starts empty, so the
     * isValid checks guard share calls made before the page has reported anything.
     */
    private WebShareInfo shareInfo;
    private ShareChannelListener listener;

    public ShareHelper(ShareChannelListener listener) {
        shareInfo = new WebShareInfo();
        this.listener = listener;
    }

    /**
     * Each javascript: URL runs its snippet in the current page. If a meta tag appears more than
     * once, its contents are joined together. A missing tag yields an empty string. The channels
     * snippet runs last because its callback calls isValid on the fields the earlier snippets set.
     */
    public void fetchShareInfo(WebView webView) {
        // If the page has no title element, indexing [0] gives undefined and reading innerHTML
        // throws, so fetchShareTitle is not called and the title stays unset.
        webView.loadUrl("javascript:window.jsobject.fetchShareTitle((function() { var  title = document.getElementsByTagName('title')[0].innerHTML; return title; })())");
        webView.loadUrl("javascript:window.jsobject.fetchShareDesc((function() { var description = ''; var metas = document.getElementsByTagName('meta'); var i; for (i = 0; i < metas.length; i++){ if(metas[i].name == 'description') { description += (metas[i].getAttribute('content') || ''); } } return description; })())");
        webView.loadUrl("javascript:window.jsobject.fetchShareUrl((function() { var share_url = ''; var metas = document.getElementsByTagName('meta'); var i; for (i = 0; i < metas.length; i++){ if(metas[i].name == 'share_url') { share_url += (metas[i].getAttribute('content') || ''); } } return share_url; })())");
        webView.loadUrl("javascript:window.jsobject.fetchShareChannels((function() { var share_channels = ''; var metas = document.getElementsByTagName('meta'); var i; for (i = 0; i < metas.length; i++){ if(metas[i].name == 'share_channels') { share_channels += (metas[i].getAttribute('content') || ''); } } return share_channels; })())");
    }

    public class JSObject extends Model {
        @JavascriptInterface
        public void fetchShareTitle(String title) {
            // innerHTML keeps the whitespace and newlines around the title text, so the title is
            // trimmed. StringUtils.trim returns null for null.
            shareInfo.setTitle(StringUtils.trim(title));
        }

        @JavascriptInterface
        public void fetchShareDesc(String desc) {
            shareInfo.setDesc(desc);
        }

        @JavascriptInterface
        public void fetchShareUrl(String url) {
            shareInfo.setUrl(url);
        }

        @JavascriptInterface
        public void fetchShareChannels(String channels) {
            // StringUtils.split drops empty tokens, so "a,,b" becomes ["a","b"] and an empty
            // string becomes an empty array. Because this callback then decides the menu, channels
            // must be set before initShareMenu.
            shareInfo.setChannels(StringUtils.split(channels, ","));
            initShareMenu();
        }

        private void initShareMenu() {
            // The listener is only notified when the info is valid and at least one channel is
            // supported. In every other case it is never called.
            boolean shareOn = shareInfo.isValid() && (shareInfo.isSupportWeibo() || shareInfo.isSupportWechatFriends() || shareInfo.isSupportWechatMoments() || shareInfo.isSupportQzone());
            if (shareOn) {
                // notify the listener through a scheduler worker instead of the JavaScript thread
                rx.android.schedulers.AndroidSchedulers.mainThread().createWorker().schedule(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        // The listener is read when the worker runs, not when the task is
                        // scheduled.
                        if (listener != null) {
                            listener.onChannelsReady(shareInfo.isSupportWeibo(), shareInfo.isSupportWechatFriends(),
                                    shareInfo.isSupportWechatMoments(), shareInfo.isSupportQzone());
                        }
                    }
                });
            }
        }
    }

    /**
     * Shares to Qzone with a default image. Silently does nothing if the info is not valid.
     */
    public void share(Activity activity) {
        if (shareInfo.isValid()) {
            QqShare.getInstance().shareToQzoneDefaultImage(activity, shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getUrl());
        }
    }

    public void shareWithFlag(Activity activity, boolean isFriends) {
        // The share also requires WxShare.registerWx to return true. isFriends is passed to
        // shareWebpage unchanged.
        if (shareInfo.isValid() && WxShare.registerWx(activity)) {
            WxShare.getInstance().shareWebpage(activity, shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getUrl(), isFriends);
        }
    }

    public void shareByLink(Activity activity) {
        if (shareInfo.isValid()) {
            // Only the title and URL are passed on; the description is not used here.
            SnsShareRouter.share(activity, shareInfo.getTitle(), shareInfo.getUrl());
        }
    }
}
