package com.solvilix.biz.common.mvp;

/**
 * What a screen calls on its presenter: attach the views, then init, and destroy when the screen
 * goes (BaseBizPresenter implements all three).
 */
public interface MvpPresenter {

    void attachView(MvpView view);

    void init();

    void destroy();
}
