/*
 * Tracks list scrolling for load-on-scroll paging and reports through overridable hooks. Every
 * onScroll call reports through scrollState whether the list is at its very top, and calls
 * scrollAction once when the last item comes into view during a scroll. mIsLoading starts true, so
 * nothing loads until finish() is called; over() blocks loading until reset(), and reset() sets
 * loading back to true.
 */
package com.solvilix.helper;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int mCurrentScrollState;
    private boolean mIsLoading = true;
    private boolean mIsOver = false;

    private boolean scrollState;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        // A list with no child views is treated as being at the top.
        if (view.getChildCount() > 0) {

            int position = view.getFirstVisiblePosition();

            // The list counts as at the top only when position 0 is first and its view's top edge
            // is flush at 0.
            if (position == 0 && view.getChildAt(position).getTop() == 0) {
                this.scrollState = true;
            } else {
                this.scrollState = false;
            }
        } else {
            this.scrollState = true;
        }

        scrollState(this.scrollState);

        // With first item 15, 5 visible and 20 in total, 15 + 5 >= 20 triggers a load. An idle
        // scroll state is excluded, so calls made while the list is not scrolling do not start a
        // load.
        if (!mIsLoading && !mIsOver
                && firstVisibleItem + visibleItemCount >= totalItemCount
                && mCurrentScrollState != SCROLL_STATE_IDLE) {
            // Set before calling scrollAction, so repeated onScroll calls do not start a second
            // load until finish() is called.
            mIsLoading = true;
            scrollAction();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mCurrentScrollState = scrollState;
    }

    public void finish() {
        mIsLoading = false;
        finishAction();
    }

    public void over() {
        mIsOver = true;
        overAction();
    }

    public void reset() {
        mIsLoading = true;
        mIsOver = false;
        resetAction();
    }

    protected void scrollAction() {}
    
    protected void finishAction() {}

    protected void overAction() {}

    protected void resetAction() {}

    protected void scrollState(boolean scrollState) {}

}
