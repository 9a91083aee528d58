package com.solvilix.biz.common.cview.loading;

/**
 * Loads a list's pages: the first page (onLoad), the next one when the end is reached
 * (onLoadMore), and a pull to refresh (onRefresh).
 */
public interface LoadingListener {

    void onLoad(LoadingView loadingView);

    void onLoadMore(LoadMoreView loadMoreView);

    void onRefresh(LoadingListView listView);
}
