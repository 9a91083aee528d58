/*
 * Wraps a scrollable content view with a header that the user drags down to trigger a refresh. The
 * header is inserted as child 0 with a negative top margin equal to its height, so it starts
 * hidden above the top edge. onInterceptTouchEvent takes over a downward drag when the content in
 * child 1 is at its top. onTouchEvent then grows the header's margin, and on release the header
 * either animates into the refreshing state or back to hidden. Animations run through one Scroller
 * whose current Y is copied into the header's topMargin in computeScroll. After
 * RefreshListener.onRefresh fires, the owner must call stopRefresh to hide the header and allow
 * another refresh.
 */
package com.solvilix.biz.forum.cview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.solvilix.R;

public class Pull2RefreshView extends LinearLayout {

    private RefreshListener refreshListener;

    /**
     * Negative header height: a topMargin equal to this keeps the header just above the view's top
     * edge. initView replaces it from a dimension resource, and computeScroll uses it as the lower
     * clamp.
     */
    private int hiddenMargin = -60;

    private View headerView;

    private Scroller scroller;

    /**
     * Raw screen Y of the previous touch event. onInterceptTouchEvent and onTouchEvent share it,
     * so each move delta is measured between consecutive events.
     */
    private int lastY;

    private TextView hintView;

    private ImageView indicatorView;

    private LinearLayout progressView;

    private boolean pulledDown = false;

    private boolean refreshEnabled = true;

    /**
     * Set when onRefresh is dispatched and cleared by stopRefresh, so a second onRefresh cannot
     * start while one is pending.
     */
    private boolean refreshing = false;

    public Pull2RefreshView(Context context) {
        super(context);
        initView(context);
    }

    public Pull2RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        scroller = new Scroller(context);
        headerView = LayoutInflater.from(context).inflate(R.layout.biz_layout_refresh_top_item, null);

        indicatorView = (ImageView) headerView.findViewById(R.id.indicator);
        hintView = (TextView) headerView.findViewById(R.id.refresh_hint);
        progressView = (LinearLayout) headerView.findViewById(R.id.progress);

        hiddenMargin = -getResources().getDimensionPixelSize(R.dimen.height25);
        // The header is as tall as the negative of hiddenMargin, so with topMargin equal to
        // hiddenMargin it fills exactly the space above the top edge.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, -hiddenMargin);
        params.topMargin = hiddenMargin;
        params.gravity = Gravity.CENTER;
        addView(headerView, params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isRefreshEnabled()) {
            return super.onTouchEvent(event);
        } else {
            int y = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    onPullRelease();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int offsetY = y - lastY;
                    if ((offsetY < 6 && offsetY > -1) || !pulledDown) {
                        movePull(offsetY);
                    }

                    lastY = y;
                    break;
            }
            // While enabled, every event is consumed, so the rest of an intercepted drag keeps
            // arriving here.
            return true;
        }
    }

    private void onPullRelease() {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        // A positive margin means the header was dragged fully into view with some gap below it;
        // anything less snaps back.
        if (params.topMargin > 0) {
            logDebug("refresh");
            startRefresh();
        } else {
            resetHeader();
        }
    }

    private void resetHeader() {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        // dy is hiddenMargin, so the target is topMargin + hiddenMargin, which can fall below
        // hiddenMargin; computeScroll clamps it. E.g. with hiddenMargin -60 and topMargin -20 the
        // scroll targets -80 and the header settles at -60.
        scroller.startScroll(0, params.topMargin, 0, hiddenMargin);
        invalidate();
    }

    private void startRefresh() {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();

        indicatorView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        // Animates the margin to exactly 0, so the whole header is visible with its progress view
        // during the refresh.
        scroller.startScroll(0, params.topMargin, 0, 0 - params.topMargin);
        invalidate();

        // With no listener the header stays at margin 0 and refreshing is never set.
        if (refreshListener != null && !refreshing) {
            refreshing = true;
            refreshListener.onRefresh(this);
            //执行完刷新后要调用refresh-view的stopRefresh完成恢复状态
        }
    }

    private void movePull(int y) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        // Upward moves leave the margin unchanged; the header only retreats on release.
        if (y > 0) {
            // The compound assignment adds a damped offset and casts back to int, truncating
            // toward zero. A 10 px move adds 3; from -60, a 5 px move gives -58.5, stored as -58.
            params.topMargin += y * 0.3f;
            headerView.setLayoutParams(params);
            headerView.invalidate();
            invalidate();
        }
        hintView.setVisibility(View.VISIBLE);
        indicatorView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        if (params.topMargin > 0) {
            hintView.setText(R.string.biz_text_refresh_release_text);
            indicatorView.setImageResource(R.drawable.biz_refresh_arrow_up);
        } else {
            hintView.setText(R.string.biz_text_refresh_down_text);
            indicatorView.setImageResource(R.drawable.biz_refresh_arrow_down);
        }
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing. Each step writes the Scroller's Y into the
        // margin, never below hiddenMargin, and invalidate requests the next frame until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            LayoutParams params = (LayoutParams) headerView.getLayoutParams();
            params.topMargin = Math.max(currY, hiddenMargin);
            headerView.setLayoutParams(params);
            headerView.invalidate();
            invalidate();
        }
    }

    public void stopRefresh() {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        // Only the indicator is restored here; the next movePull resets the hint and progress
        // visibility.
        indicatorView.setVisibility(View.VISIBLE);
        // After a refresh the margin is 0, so this scroll ends at hiddenMargin.
        scroller.startScroll(0, params.topMargin, 0, hiddenMargin);
        refreshing = false;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int y = (int) event.getRawY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int offsetY = y - lastY;
                lastY = y;

                // Intercepts only downward moves of more than 6 px while the content is at its
                // top; the rest of the gesture then goes to onTouchEvent. This check runs even
                // when refresh is disabled; in that case onTouchEvent defers to super.
                if (offsetY > 6) {
                    if (isContentAtTop()) {
                        return true;
                    }
                }

                break;
        }
        return false;
    }

    private boolean isContentAtTop() {
        /*
         * 第0个子view是initView中加入的header，所以getChildAt(1)的view才是内容
         */
        if (getChildCount() > 1) {
            View content = getChildAt(1);
            if (content instanceof ListView) {//如是ListView，却第一条项目完全可见的时候，就表明已经滚到顶
                if (((ListView) content).getChildAt(0) == null) {//列表为空时视为已经在顶部
                    return true;
                }
                // The first row counts as at the top when its top is within 3 px of the list's top
                // padding and it is adapter position 0.
                return Math.abs(((ListView) content).getChildAt(0).getTop()
                        - ((ListView) content).getListPaddingTop()) < 3
                        && ((ListView) content).getFirstVisiblePosition() == 0;
            } else if (content instanceof ScrollView) {//ScrollView，判断scrollY为0就表明已经滚到顶了
                return content.getScrollY() == 0;
            }
        }
        // No content child, or content that is neither a ListView nor a ScrollView, never counts
        // as at the top, so the pull is never intercepted.
        return false;
    }

    public interface RefreshListener {
        void onRefresh(Pull2RefreshView view);
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    private void logDebug(String msg) {
        Log.d("Pull2RefreshView", "Pull2RefreshView " + msg);
    }
}
