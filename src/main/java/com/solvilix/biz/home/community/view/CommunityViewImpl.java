/*
 * Shows the community tab as a page in an X5WebView inflated from a layout, tells the presenter
 * when a page finishes loading, and takes over every navigation the page starts. Track URLs go to
 * the presenter's handleTrackUrl, and all other URLs are opened through UrlUtil instead of inside
 * the web view.
 */
package com.solvilix.biz.home.community.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.solvilix.R;
import com.solvilix.biz.common.cview.webview.X5WebView;
import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.common.utils.UrlUtil;
import com.solvilix.biz.home.community.presenter.CommunityPresenter;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Pattern;

public class CommunityViewImpl extends SBMvpView<CommunityPresenter>
    implements CommunityView {

    private View rootView;
    private X5WebView webView;

    public CommunityViewImpl(Activity context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.biz_layout_community, null);
        webView = (X5WebView) rootView.findViewById(R.id.web_view);
        webView.setWebViewClient(new CommunityWebViewClient());
        // 长按webview 也不会有任何响应
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    private class CommunityWebViewClient extends WebViewClient {

        /**
         * Matched with find(), so the http or https track prefix counts anywhere in the URL, not
         * only at its start.
         */
        private final Pattern urlPattern = Pattern.compile("(http|https)://www.learning-site.example/track/");

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Guarded in case no presenter is attached; shouldOverrideUrlLoading does the same
            // before handleTrackUrl.
            if (getPresenter() != null) {
                getPresenter().onPageFinished();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (urlPattern.matcher(url).find()) {
                if (getPresenter() != null) {
                    getPresenter().handleTrackUrl(url);
                }
            } else {
                UrlUtil.open(getActivity(), url);
            }
            // Returning true stops the web view from loading any URL itself, so navigation happens
            // only through the presenter or UrlUtil.
            return true;
        }
    }
}
