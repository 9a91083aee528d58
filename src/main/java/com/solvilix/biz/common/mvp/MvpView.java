package com.solvilix.biz.common.mvp;

import com.solvilix.base.presenter.PresenterView;

/**
 * A screen part driven by a presenter (BaseBizPresenter). L is what the view reports user
 * actions to; the presenter hands it over with setListener. A view may hold child views, which
 * the presenter reaches through getChildView.
 */
public interface MvpView<L extends PresenterView> {

    /**
     * Called when the user asks to load again after a failure.
     */
    interface RetryListener {
        void onRetry();
    }

    void setListener(L listener);

    /**
     * The registered child view that is an instance of the given type, or null.
     */
    <V> V getChildView(Class<V> klass);

    void showLoading();

    void showLoadingSuccess();

    void showLoadingFailure();

    void setRetryListener(RetryListener listener);

    void showToast(String message);

    void showProgressDialog();

    void dismissProgressDialog();
}
