package com.solvilix.ProgressBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The layout that holds the pullable views; set up through ActionBarPullToRefresh.
 */
public class PullToRefreshLayout extends FrameLayout {

    private PullToRefreshAttacher mPullToRefreshAttacher;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void setPullToRefreshAttacher(PullToRefreshAttacher attacher) {
        mPullToRefreshAttacher = attacher;
        attacher.attach(this);
    }

    PullToRefreshAttacher getPullToRefreshAttacher() {
        return mPullToRefreshAttacher;
    }

    /**
     * Starts a refresh as if the user had pulled: shows the indicator and tells the listener
     * (the community lists load their first page this way).
     */
    public void startRefreshing() {
        if (mPullToRefreshAttacher != null) {
            mPullToRefreshAttacher.startRefresh();
        }
    }

    /**
     * Ends the refresh and hides the indicator.
     */
    public void setRefreshComplete() {
        if (mPullToRefreshAttacher != null) {
            mPullToRefreshAttacher.setRefreshing(false);
        }
    }

    public boolean isRefreshing() {
        return mPullToRefreshAttacher != null && mPullToRefreshAttacher.isRefreshing();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mPullToRefreshAttacher != null && isEnabled()
                && mPullToRefreshAttacher.onInterceptTouchEvent(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPullToRefreshAttacher != null && isEnabled()
                && mPullToRefreshAttacher.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
