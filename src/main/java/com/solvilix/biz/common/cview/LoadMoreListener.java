package com.solvilix.biz.common.cview;

/**
 * Scroll listener that asks for the next page at the end of a list, switched on and off by the
 * list's owner: enableLoadMore after a page that has more behind it (or a failure, to try the
 * same page again), disableLoadMore after the last page. onLoadAborted runs when loading is
 * switched off.
 */
public abstract class LoadMoreListener extends LoadMoreScrollListener {

    /** Loading was switched off (the last page arrived). */
    protected void onLoadAborted() {
    }

    @Override
    protected void onNoMoreData() {
        onLoadAborted();
    }

    public void enableLoadMore() {
        setLoadComplete();
    }

    public void disableLoadMore() {
        setNoMoreData();
    }
}
