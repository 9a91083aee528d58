package com.solvilix.biz.account.forgetpassword.ui;

import com.solvilix.biz.common.mvp.MvpView;

/**
 * The code step as VerifyCodePresenter drives it.
 */
public interface VerifyStepView extends MvpView {

    void showMessage(String message);

    void showError(String message);

    void hideLoading();

    /**
     * A code is on its way: the resend button waits.
     */
    void onCodeSending();

    void onCodeSendFailed();

    void onCodeInvalid();

    /**
     * The code was right; key stands for it in the password step.
     */
    void onCodeVerified(String key, String account);

    void release();
}
