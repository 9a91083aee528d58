package com.solvilix.biz.common.cview.loading;

/**
 * The state of a list's first page, as shown by the list.
 */
public interface LoadingView {

    void showLoading();

    void hideLoading();

    /**
     * The whole list is loaded: no more pages.
     */
    void showNoMore();

    void showFailure();
}
