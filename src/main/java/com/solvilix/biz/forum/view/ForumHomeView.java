/*
 * View contract for the forum home screen. It reports retry and load-more requests back through
 * ForumHomeListener and supplies the page index for the next hot-thread request.
 */
package com.solvilix.biz.forum.view;

import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.model.Forum;
import com.solvilix.biz.common.model.HotThreadPage;

import java.util.List;

/**
 * 圈子首页界面
 */
public interface ForumHomeView {

    void showLoading();

    void hideLoading();

    void showError(RespException exp);

    interface ForumHomeListener {
        void onRetry();
        void onLoadMore(int pageIndex);
    }

    void setListener(ForumHomeListener listener);

    void showForums(List<Forum> forums);

    int getPageIndex();

    void showHotThreads(HotThreadPage page);
}
