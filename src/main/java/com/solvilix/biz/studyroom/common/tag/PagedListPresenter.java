/*
 * Drives a paged list for a loading view: onLoad fetches page 1 and shows it, onLoadMore fetches
 * the next page and appends it, and the counters page, total and loaded carry the position between
 * calls. Subclasses supply the request for a page, read the total and page size from each
 * response, render or append the data, and keep each Subscription through bindSubscription. The
 * end is reached when the loaded count reaches the total or when the server answers 404; both show
 * the no-more state and call onEnd.
 */
package com.solvilix.biz.studyroom.common.tag;

import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.cview.loading.LoadMoreView;
import com.solvilix.biz.common.cview.loading.LoadingListView;
import com.solvilix.biz.common.cview.loading.LoadingListener;
import com.solvilix.biz.common.cview.loading.LoadingView;
import com.solvilix.base.http.exception.SBRespException;
import com.solvilix.biz.common.mvp.ToastUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class PagedListPresenter<T extends Model> implements LoadingListener {

    /**
     * Next page number to request; it is incremented only after a page arrives, so a failed
     * request is retried with the same number.
     */
    private int page = 1;
    private int total = 0;
    private int loaded = 0;

    @Override
    public void onLoad(final LoadingView loadingView) {
        // The counters are reset before the request, so a reload starts over at page 1 even after
        // earlier pages were loaded.
        page = 1;
        total = 0;
        loaded = 0;
        loadingView.showLoading();
        Observable<T> observable = requestPage(page);
        Subscription subscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<T>() {
                    @Override
                    public void onSuccess(T respData) {
                        handleModel(respData);
                    }

                    public void handleModel(T model) {
                        page++;
                        // total is read from each first-page reply, and loaded starts from that
                        // page's size.
                        total = extractTotal(model);
                        loaded = extractPageSize(model);
                        loadingView.hideLoading();
                        showPage(model);
                        // Example: a total of 25 with pages of 10 leaves loaded at 10 and page at
                        // 2 here, so no end is shown yet; a total of 8 ends the list after this
                        // page.
                        if (loaded >= total) {
                            loadingView.showNoMore();
                            onEnd();
                        }
                    }

                    @Override
                    public void onFailure(RespException respException) {
                        if (isDataError404(respException)) {
                            loadingView.showNoMore();
                            onEnd();
                        } else {
                            loadingView.showFailure();
                            ToastUtils.showError(respException);
                        }
                    }
                });
        bindSubscription(subscription);
    }

    @Override
    public void onLoadMore(final LoadMoreView loadMoreView) {
        // Before any successful load, total and loaded are both 0, so this branch reports no more.
        // The end is checked here rather than after an append: with a total of 25 and pages of 10,
        // loaded goes 10, 20, 30, and only the call after the third page stops.
        if (loaded >= total) {
            loadMoreView.showNoMore();
            onEnd();
            return;
        }
        loadMoreView.showLoading();
        Observable<T> observable = requestPage(page);
        Subscription subscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<T>() {
                    @Override
                    public void onSuccess(T respData) {
                        handleModel(respData);
                    }

                    public void handleModel(T model) {
                        page++;
                        loaded += extractPageSize(model);
                        loadMoreView.hideLoading();
                        appendPage(model);
                    }

                    @Override
                    public void onFailure(RespException respException) {
                        if (isDataError404(respException)) {
                            loadMoreView.showNoMore();
                            onEnd();
                        } else {
                            loadMoreView.showFailure();
                            ToastUtils.showError(respException);
                        }
                    }
                });
        bindSubscription(subscription);
    }

    @Override
    public void onRefresh(LoadingListView listView) {
        listView.refresh();
    }

    /**
     * Hook called whenever the end is reached or a 404 is met; it does nothing unless overridden.
     */
    public void onEnd() {
        // do nothing
    }

    /**
     * Rebuilds the state as if onLoad had just received this model as page 1, without a request,
     * without touching any loading view and without checking for the end.
     */
    public void restoreFrom(T model) {
        page = 2;
        total = extractTotal(model);
        loaded = extractPageSize(model);
        showPage(model);
    }

    public int getTotal() {
        return total;
    }

    /**
     * The server answered with status code 404: no such page.
     */
    protected boolean isDataError404(RespException e) {
        return e instanceof SBRespException && ((SBRespException) e).getStatusCode() == 404;
    }

    public abstract int extractTotal(T model);

    public abstract Observable<T> requestPage(int page);

    public abstract void bindSubscription(Subscription subscription);

    public abstract int extractPageSize(T model);

    public abstract void appendPage(T model);

    public abstract void showPage(T model);

}
