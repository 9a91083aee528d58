package com.solvilix.biz.common.cview;

import android.widget.AbsListView;

/**
 * Scroll listener for a list that loads its next page when scrolled to the last item. onLoadMore
 * runs once per page; the owner reports the page's end with setLoadComplete, or setNoMoreData
 * when there is nothing further, after which it no longer asks.
 */
public abstract class LoadMoreScrollListener implements AbsListView.OnScrollListener {

    private boolean loading = false;

    private boolean noMoreData = false;

    /** Load the next page. */
    protected abstract void onLoadMore();

    /** A page finished loading. */
    protected void onLoadComplete() {
        onLoadFinished();
    }

    /** Same hook as onLoadComplete, under the name other lists override. */
    protected void onLoadFinished() {
    }

    /** There are no more pages. */
    protected void onNoMoreData() {
    }

    public void setLoadComplete() {
        loading = false;
        noMoreData = false;
        onLoadComplete();
    }

    public void setNoMoreData() {
        loading = false;
        noMoreData = true;
        onNoMoreData();
    }

    /** A page failed to load; the next scroll to the end asks again. */
    protected void onLoadFailed() {
        onLoadStopped();
    }

    /** Same hook as onLoadFailed, under the name other lists override. */
    protected void onLoadStopped() {
        onLoadReset();
    }

    /** Same hook as onLoadFailed, under the name other lists override. */
    protected void onLoadReset() {
    }

    /** Same as setLoadComplete. */
    public void finishLoading() {
        setLoadComplete();
    }

    /** Same as setLoadComplete. */
    public void setLoadFinished() {
        setLoadComplete();
    }

    /** A page with items arrived: same as setLoadComplete. */
    public void showContent() {
        setLoadComplete();
    }

    /** Same as setNoMoreData. */
    public void markNoMoreData() {
        setNoMoreData();
    }

    /** An empty page arrived: there is nothing further, same as setNoMoreData. */
    public void showEmpty() {
        setNoMoreData();
    }

    public void showLoadFailed() {
        loading = false;
        onLoadFailed();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && !loading && !noMoreData
                && view.getCount() > 0 && view.getLastVisiblePosition() >= view.getCount() - 1) {
            loading = true;
            onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
