package com.solvilix.biz.account.forgetpassword.ui;

import com.solvilix.biz.common.mvp.MvpView;

/**
 * The account (phone or e-mail) step as AccountInputPresenter drives it.
 */
public interface PhoneStepView extends MvpView {

    void showMessage(String message);

    void showError(String message);

    void hideLoading();

    /**
     * A code was sent to this phone: go on to the code step.
     */
    void onResetCodeSent(String account);

    /**
     * A reset link was mailed to this address.
     */
    void onResetEmailSent(String account);
}
