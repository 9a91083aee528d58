package com.solvilix.biz.account.forgetpassword.ui;

import com.solvilix.biz.common.mvp.MvpView;

/**
 * The new-password step as PasswordPresenter drives it.
 */
public interface PasswordStepView extends MvpView {

    void showMessage(String message);

    void showError(String message);

    void hideLoading();

    void onPasswordInvalid();

    void onPasswordReset();
}
