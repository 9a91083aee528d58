/*
 * Adds a horizontal ProgressBar along the WebView's top edge and turns on JavaScript and DOM
 * storage. It installs a WebChromeClient that drives the bar from load progress and forwards each
 * received title to an optional Callback. Setting another WebChromeClient later would replace this
 * one and stop both.
 */
package com.solvilix.biz.common.cview.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * The in-app pages' web view: JavaScript on, a thin loading bar along its top edge while a page
 * loads, and the page's title handed to a Callback. (It was built on Tencent's X5 engine, which no
 * registry serves; it runs on the platform WebView.)
 */
@SuppressWarnings("deprecation")
public class X5ProgressBarWebView extends WebView {

    public interface Callback {
        void onTitleReceived(String title);
    }

    private ProgressBar progressBar;
    private Callback callback;

    public X5ProgressBarWebView(Context context) {
        super(context);
        init(context);
    }

    public X5ProgressBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public X5ProgressBarWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        // The horizontal style gives a determinate bar. A max of 100 matches the 0 to 100 progress
        // that WebChromeClient reports.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        // WebView lays out its children with AbsoluteLayout params. An x and y of 0 put the bar at
        // the top-left, and its height is 3 dp, for example 9 px at density 3.
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the page is done and the bar is hidden. Any lower value shows it again,
                // so a new load brings the bar back.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The callback may be null or set after loading has started. Titles received
                // before it was set are not replayed.
                if (callback != null) {
                    callback.onTitleReceived(title);
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
