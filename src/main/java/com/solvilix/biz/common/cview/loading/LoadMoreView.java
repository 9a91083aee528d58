package com.solvilix.biz.common.cview.loading;

/**
 * The state of the row at the end of a list while the next page loads.
 */
public interface LoadMoreView {

    void showLoading();

    void hideLoading();

    void showNoMore();

    void showFailure();
}
