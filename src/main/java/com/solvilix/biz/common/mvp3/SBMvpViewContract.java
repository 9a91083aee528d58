/*
 * Declares what a presenter can ask a view to do: switch between loading, content and error
 * states, show or dismiss progress, and show toasts and alerts.
 */
package com.solvilix.biz.common.mvp3;

import com.solvilix.base.mvp3.MvpView;
import com.solvilix.base.mvp3.ViewModel;

/**
 * View层逻辑，接受来自 Presenter 层的逻辑事件
 * Be careful: View always holds a Context reference
 */

public interface SBMvpViewContract<E extends ViewModel> extends MvpView<E> {
    /**
     * Registers the callback to run when the view's failure state asks for a retry or other
     * handling.
     */
    void setOnHandleFailureListener(FailureHandler handler);

    void showLoading();

    void showContent();

    void showError();

    void showProgress();

    /**
     * Shows progress with the given text; showProgress is the variant without one.
     */
    void showProgressMessage(String message);

    void dismissProgress();

    void showToast(String message);

    void showAlertDialog(String message);

    /**
     * Single-method callback passed to setOnHandleFailureListener, so a lambda or anonymous class
     * fits it.
     */
    interface FailureHandler {
        void onHandleFailure();
    }
}
