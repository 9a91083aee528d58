/*
 * Puts a refresh header above the content child and lets the user reveal it by pulling down. The
 * header is added first and hidden above the top edge by a negative top margin equal to its
 * height; the scrollable content is expected as the second child. onInterceptTouchEvent takes a
 * downward drag only when that content is at its top, onTouchEvent then moves the header by
 * changing its margin, and on release fling either starts a refresh or slides the header back.
 * Scroller animations are applied frame by frame in computeScroll. The listener's owner must call
 * finishRefresh to hide the header and allow the next refresh.
 */
package com.solvilix.community.widget;

import android.content.Context;
import android.util.AttributeSet;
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

import com.solvilix.community.R;
import com.solvilix.util.LogUtils;

public class Pull2RefreshView extends LinearLayout {

    public interface RefreshListener {
        void onRefresh(Pull2RefreshView view);
    }

    private RefreshListener refreshListener;
    private Scroller refreshScroller;
    private View refreshView;
    private ImageView refreshIndicator;
    private LinearLayout refreshLoadMore;
    private TextView refreshHint;

    private int lastY;
    /**
     * Replaced in init by the negative of the header height, so it marks the fully hidden margin.
     */
    private int refreshTargetTop = -60;
    private boolean isDragging = false;
    private boolean isRefreshEnabled = true;
    /**
     * Set when the listener is called and cleared only by finishRefresh, so one refresh runs at a
     * time.
     */
    private boolean isRefreshing = false;

    public Pull2RefreshView(Context context) {
        super(context);
        init(context);
    }

    public Pull2RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        refreshScroller = new Scroller(context);
        // Inflated without a parent, so the layout params are supplied in addView below.
        refreshView = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, null);
        refreshIndicator = (ImageView) refreshView.findViewById(R.id.indicator);
        refreshHint = (TextView) refreshView.findViewById(R.id.refresh_hint);
        refreshLoadMore = (LinearLayout) refreshView.findViewById(R.id.progress);
        // The header height equals -refreshTargetTop and the top margin equals refreshTargetTop;
        // for a 50 px dimension this gives height 50 and margin -50, exactly hiding it.
        refreshTargetTop = - getResources().getDimensionPixelSize(R.dimen.height25);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, -refreshTargetTop);
        lp.topMargin = refreshTargetTop;
        lp.gravity = Gravity.CENTER;
        addView(refreshView, lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When refresh is disabled, touches get the default View handling.
        if (!isRefreshEnabled()){
            return super.onTouchEvent(event);
        }

        // Raw screen Y is used, so moving the header itself does not change the measured deltas.
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int m = y - lastY;
                if (m<6&&m>-1||!isDragging){
                    doMovement(m);
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release and cancel are handled the same way: the margin at that moment decides
                // between refreshing and resetting.
                fling();
                break;
            default:
                break;
        }
        return true;
    }

    private void fling() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
                .getLayoutParams();
        // A positive margin means the header was pulled past its own height, which is the
        // threshold for starting a refresh.
        if (lp.topMargin > 0) {
            d("refresh");
            refresh();
        } else {
            bakcInitState();
        }
    }

    private void bakcInitState() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
                .getLayoutParams();
        int i = lp.topMargin;
        // The third scroll argument is a distance, not a target: from margin -20 with target -50
        // the scroll would end at -70, but computeScroll clamps it to -50.
        refreshScroller.startScroll(0, i, 0, refreshTargetTop);
        invalidate();
    }

    private void refresh() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
                .getLayoutParams();
        int i = lp.topMargin;
        // While refreshing, the arrow and hint are hidden and only the progress row shows.
        refreshIndicator.setVisibility(View.GONE);
        refreshHint.setVisibility(GONE);
        refreshLoadMore.setVisibility(View.VISIBLE);
        // Animates the margin from its current value to 0, leaving the header fully visible during
        // the refresh.
        refreshScroller.startScroll(0, i, 0, 0 - i);
        invalidate();

        if (refreshListener != null
                && !isRefreshing) {
            isRefreshing = true;
            refreshListener.onRefresh(Pull2RefreshView.this);
        }
    }

    private void doMovement(int moveY) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
                .getLayoutParams();
        if (moveY > 0) {
            // Downward moves are damped to 30 percent, so a 20 px finger move adds 6 px of margin;
            // the int cast truncates toward zero.
            int i = (int) (lp.topMargin + moveY * 0.3f);
            lp.topMargin = i;
            refreshView.setLayoutParams(lp);
            refreshView.invalidate();
            invalidate();
        }
        // Upward or zero moves skip the margin change but still reset the hint, arrow and progress
        // visibility.
        refreshHint.setVisibility(View.VISIBLE);
        refreshIndicator.setVisibility(View.VISIBLE);
        refreshLoadMore.setVisibility(View.GONE);
        // Above margin 0 the header prompts to release with an up arrow; otherwise it prompts to
        // pull with a down arrow.
        if (lp.topMargin > 0) {
            refreshHint.setText(R.string.refresh_release_text);
            refreshIndicator.setImageResource(R.drawable.refresh_arrow_up);
        } else {
            refreshHint.setText(R.string.refresh_down_text);
            refreshIndicator.setImageResource(R.drawable.refresh_arrow_down);
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while the animation runs; invalidate triggers the next
        // draw, which calls computeScroll again until the scroll ends.
        if (this.refreshScroller.computeScrollOffset()) {
            int i = this.refreshScroller.getCurrY();
            LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) this.refreshView
                    .getLayoutParams();
            // Keeps the margin from going above the fully hidden position.
            int k = Math.max(i, refreshTargetTop);
            localLayoutParams.topMargin = k;
            this.refreshView.setLayoutParams(localLayoutParams);
            this.refreshView.invalidate();
            invalidate();
        }
    }

    public void finishRefresh() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
                .getLayoutParams();
        refreshIndicator.setVisibility(View.VISIBLE);
        int i = lp.topMargin;
        // Starting from the refreshing margin of 0, this distance ends exactly at
        // refreshTargetTop.
        refreshScroller.startScroll(0, i, 0,refreshTargetTop);
        isRefreshing = false;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int y = (int) ev.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int m = y - lastY;
                lastY = y;
                // Takes over the gesture only on a downward step of more than 6 px while the
                // content is at its top; later events then go to onTouchEvent.
                if (m>6&&canScroll()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Returns true when the second child is at its top. For a ListView, the first visible position
     * must be 0 and the first row's top must be within 2 px of the list's top padding; an empty
     * list counts as at top. For a ScrollView, the scroll Y must be 0. Any other child type, or no
     * second child, gives false.
     */
    private boolean canScroll() {
        boolean canscroll = false;
        if (getChildCount() > 1) {
            View view = getChildAt(1);
            if (view instanceof ListView){
                int top = ((ListView)view).getChildCount() == 0 ? ((ListView)view).getListPaddingTop()
                        : ((ListView)view).getChildAt(0).getTop();
                int pad = ((ListView)view).getListPaddingTop();
                canscroll = (Math.abs(top - pad)<3&&((ListView)view).getFirstVisiblePosition()==0);
            } else if (view instanceof ScrollView) {
                canscroll = ((ScrollView) view).getScrollY() == 0;
            }
        }
        return canscroll;
    }



    public boolean isRefreshEnabled() {
        return isRefreshEnabled;
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        isRefreshEnabled = refreshEnabled;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private void d(String msg) {
        LogUtils.LOGD("Pull2RefreshView", "Pull2RefreshView " + msg);
    }
}
