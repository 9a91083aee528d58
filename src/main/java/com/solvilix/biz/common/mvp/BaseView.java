package com.solvilix.biz.common.mvp;

/**
 * What a screen calls on its presenter: attach the views, start (the presenter then finds its
 * views and binds to them), and destroy. BaseBizPresenter implements it.
 */
public interface BaseView {

    void attachView(MvpView view);

    void init();

    void destroy();
}
