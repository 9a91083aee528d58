package com.solvilix.biz.common.cview.loading;

/**
 * A list that loads its pages through a LoadingListener.
 */
public interface LoadingListView {

    /**
     * Loads the list again from its first page.
     */
    void refresh();
}
