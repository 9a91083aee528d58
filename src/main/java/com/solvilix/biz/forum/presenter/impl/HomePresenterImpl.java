/*
 * Drives the forum home screen. start shows the loading indicator and loads the forum list; only
 * after that list arrives does it request the current page of hot threads, and it hides the
 * loading indicator once that page is shown. Load-more requests from the view reuse the same
 * hot-thread callback, and retry reruns the whole sequence. A failure in either step marks the
 * view as failed and goes to the ErrorHandler, which shows the message if it declines the error.
 */
package com.solvilix.biz.forum.presenter.impl;

import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.model.Forum;
import com.solvilix.biz.common.model.HotThreadPage;
import com.solvilix.biz.forum.data.ForumDataSource;
import com.solvilix.biz.forum.data.impl.ForumDataSourceImpl;
import com.solvilix.biz.forum.presenter.HomePresenter;
import com.solvilix.biz.forum.view.ErrorHandler;
import com.solvilix.biz.forum.view.ForumHomeView;

import java.util.List;

public class HomePresenterImpl implements HomePresenter {

    private final int PAGE_SIZE = 10;

    private ForumHomeView view;

    private ErrorHandler errorHandler;

    private ForumDataSource dataSource;

    private ForumDataSource.ForumListCallback forumCallback = new ForumDataSource.ForumListCallback() {
        @Override
        public void onForumsLoaded(List<Forum> forums) {
            view.showForums(forums);
            // Hot threads are chained here, so if loading forums fails, no thread request is made.
            dataSource.loadHotThreads(hotThreadCallback, view.getPageIndex(), PAGE_SIZE);
        }

        @Override
        public void onError(RespException exp) {
            handleError(exp);
        }
    };

    private ForumDataSource.HotThreadCallback hotThreadCallback = new ForumDataSource.HotThreadCallback() {
        @Override
        public void onHotThreadsLoaded(HotThreadPage page) {
            view.showHotThreads(page);
            view.hideLoading();
        }

        @Override
        public void onError(RespException exp) {
            handleError(exp);
        }
    };

    private ForumHomeView.ForumHomeListener listener = new ForumHomeView.ForumHomeListener() {
        @Override
        public void onRetry() {
            start();
        }

        @Override
        public void onLoadMore(int pageIndex) {
            // The page comes from view.getPageIndex(), which the view advances in showHotThreads.
            dataSource.loadHotThreads(hotThreadCallback, view.getPageIndex(), PAGE_SIZE);
        }
    };

    public HomePresenterImpl(ForumHomeView view, ErrorHandler errorHandler) {
        this.view = view;
        this.errorHandler = errorHandler;
        // Registering the listener routes retry and load-more from the view back into this
        // presenter.
        this.view.setListener(listener);
        this.dataSource = new ForumDataSourceImpl();
    }

    @Override
    public void start() {
        this.view.showLoading();
        this.dataSource.loadForums(forumCallback);
    }

    private void handleError(RespException exp) {
        this.view.showError(exp);
        // A false result means the handler did not deal with the error, so the exception's message
        // is shown instead.
        if (!this.errorHandler.handleError(exp)) {
            this.errorHandler.showMessage(exp.getMessage());
        }
    }
}
