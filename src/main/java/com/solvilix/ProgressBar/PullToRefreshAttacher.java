/*
 * Tracks a pull gesture for a PullToRefreshLayout, which forwards its intercept and touch events
 * here. A down event over a shown pullable view that sits at its top arms a pull. A downward move
 * past the touch slop starts the drag, shows the bar at zero and takes the gesture away from the
 * children. onTouchEvent then fills the bar in step with the pull; at a third of the layout's
 * height it switches to refreshing and calls the listener. While refreshing, touches pass through
 * until setRefreshing(false) hides the bar. attach must run before any touch or startRefresh,
 * because those paths use the layout and bar that it sets.
 */
package com.solvilix.ProgressBar;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the touches of a PullToRefreshLayout: a downward pull that starts on a pullable child
 * scrolled to its top, longer than a third of the layout's height, starts a refresh and tells
 * the OnRefreshListener. A progress bar across the top shows the pull and then the refresh.
 */
public class PullToRefreshAttacher {

    public interface OnRefreshListener {
        /**
         * Called when a pull starts a refresh; view is the child that was pulled.
         */
        void onRefreshStarted(View view);
    }

    /**
     * Fraction of the layout's height a pull must cover; in a 900 px layout a refresh needs a 297
     * px pull.
     */
    private static final float REFRESH_SCROLL_DISTANCE = 0.33f;

    /**
     * Kept in insertion order without nulls or duplicates; on a down event the first matching view
     * wins, and startRefresh reports the first entry.
     */
    private final List<View> mPullableViews = new ArrayList<View>();
    private OnRefreshListener mOnRefreshListener;
    private ProgressBar mHeaderProgress;
    private PullToRefreshLayout mLayout;
    /**
     * Pixels, scaled for the display, that a finger must move down before the gesture counts as a
     * pull rather than a tap or a child's own scroll.
     */
    private final int mTouchSlop;

    /**
     * mIsBeingDragged is true only from passing the slop until the pull ends; mViewBeingDragged is
     * the view armed by the down event; mInitialMotionY is that event's y in layout coordinates
     * and is set only when a view is armed.
     */
    private boolean mIsRefreshing;
    private boolean mIsBeingDragged;
    private float mInitialMotionY;
    private View mViewBeingDragged;

    PullToRefreshAttacher(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void attach(PullToRefreshLayout layout) {
        mLayout = layout;
        // The bar spans the top of the layout on a 0 to 100 scale and starts hidden; it is
        // appended last so it draws above the content.
        mHeaderProgress = new ProgressBar(layout.getContext(), null,
                android.R.attr.progressBarStyleHorizontal);
        mHeaderProgress.setMax(100);
        mHeaderProgress.setVisibility(View.GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP);
        layout.addView(mHeaderProgress, lp);
    }

    void addPullableView(View view) {
        if (view != null && !mPullableViews.contains(view)) {
            mPullableViews.add(view);
        }
    }

    void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    boolean isRefreshing() {
        return mIsRefreshing;
    }

    void setRefreshing(boolean refreshing) {
        // Repeated calls with the same value do nothing. Before attach only the flag changes; once
        // attached, the bar spins while refreshing and is hidden when the refresh ends.
        if (mIsRefreshing == refreshing) {
            return;
        }
        mIsRefreshing = refreshing;
        if (mHeaderProgress != null) {
            mHeaderProgress.setIndeterminate(refreshing);
            mHeaderProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A refresh started from code: the same as a completed pull on the first pullable child.
     */
    void startRefresh() {
        if (mIsRefreshing) {
            return;
        }
        setRefreshing(true);
        if (mOnRefreshListener != null) {
            // With no pullable views registered, the layout itself is passed as the pulled view.
            mOnRefreshListener.onRefreshStarted(mPullableViews.isEmpty() ? mLayout : mPullableViews.get(0));
        }
    }

    boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, nothing is intercepted, so the children scroll normally.
        if (mIsRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture clears the previous one's state before looking for a view to
                // arm.
                mIsBeingDragged = false;
                mViewBeingDragged = null;
                for (View view : mPullableViews) {
                    if (isViewBeingDragged(view, event) && isReadyForPull(view)) {
                        mViewBeingDragged = view;
                        mInitialMotionY = event.getY();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the slop starts a drag; upward moves, or a gesture
                // that armed no view, are left to the children.
                if (mViewBeingDragged != null && !mIsBeingDragged
                        && event.getY() - mInitialMotionY > mTouchSlop) {
                    mIsBeingDragged = true;
                    mHeaderProgress.setIndeterminate(false);
                    mHeaderProgress.setProgress(0);
                    mHeaderProgress.setVisibility(View.VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetTouch();
                break;
        }
        // Returning true makes the layout take the rest of the gesture, so later events reach
        // onTouchEvent instead of the children.
        return mIsBeingDragged;
    }

    boolean onTouchEvent(MotionEvent event) {
        if (!mIsBeingDragged) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Recomputed on each move so a change in the layout's size applies; a layout of
                // zero height never refreshes and never updates the bar.
                float pullDistance = mLayout.getHeight() * REFRESH_SCROLL_DISTANCE;
                float dy = event.getY() - mInitialMotionY;
                // Moving back above the starting point drops the pull and hides the bar; the next
                // events return false.
                if (dy < 0) {
                    resetTouch();
                } else if (pullDistance > 0 && dy >= pullDistance) {
                    View view = mViewBeingDragged;
                    mIsBeingDragged = false;
                    mViewBeingDragged = null;
                    setRefreshing(true);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefreshStarted(view);
                    }
                } else if (pullDistance > 0) {
                    // A 150 px pull against 297 px gives (int) 50.5, so the bar shows 50.
                    mHeaderProgress.setProgress((int) (100 * dy / pullDistance));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetTouch();
                break;
        }
        // Every event is consumed while dragging, including the one that ends the drag.
        return true;
    }

    private void resetTouch() {
        // The bar is hidden only when a drag showed it and no refresh has taken it over.
        if (mIsBeingDragged && !mIsRefreshing) {
            mHeaderProgress.setVisibility(View.GONE);
        }
        mIsBeingDragged = false;
        mViewBeingDragged = null;
    }

    private boolean isViewBeingDragged(View view, MotionEvent event) {
        if (!view.isShown()) {
            return false;
        }
        int[] viewLoc = new int[2];
        int[] layoutLoc = new int[2];
        view.getLocationOnScreen(viewLoc);
        mLayout.getLocationOnScreen(layoutLoc);
        // The touch is converted to screen coordinates using the layout's own screen position,
        // then checked against the view's screen rectangle, with the edges counted as inside.
        float x = event.getX() + layoutLoc[0];
        float y = event.getY() + layoutLoc[1];
        return x >= viewLoc[0] && x <= viewLoc[0] + view.getWidth()
                && y >= viewLoc[1] && y <= viewLoc[1] + view.getHeight();
    }

    private boolean isReadyForPull(View view) {
        // Ready means no upward scroll is left: an empty list, the first item fully shown, a
        // ScrollView at scroll 0, or otherwise a view that cannot scroll up.
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            if (list.getCount() == 0) {
                return true;
            }
            if (list.getFirstVisiblePosition() == 0) {
                View first = list.getChildAt(0);
                // With a top padding of 8, a first row whose top is at 8 is ready; a top of 2
                // means the list is scrolled by 6 and is not ready.
                return first != null && first.getTop() >= list.getPaddingTop();
            }
            return false;
        }
        if (view instanceof ScrollView) {
            return view.getScrollY() <= 0;
        }
        return !view.canScrollVertically(-1);
    }
}
