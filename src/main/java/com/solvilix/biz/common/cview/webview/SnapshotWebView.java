package com.solvilix.biz.common.cview.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that renders a share page off to the side so it can be drawn into a bitmap. It adds the
 * page's full content width, which WebView keeps protected.
 */
public class SnapshotWebView extends WebView {

    public SnapshotWebView(Context context) {
        super(context);
    }

    public SnapshotWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnapshotWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Width of the laid-out page in pixels, which may be wider than the view. */
    public int getContentWidth() {
        return computeHorizontalScrollRange();
    }
}
