/*
 * Maps the code step's callbacks onto the verification screen's helpers. Messages and errors
 * become toasts, and loading is a progress dialog. Sending a code starts the resend countdown. A
 * wrong code refocuses the input, and a verified code opens the reset screen with its key.
 */
package com.solvilix.biz.account.forgetpassword.view.impl;

import android.app.Activity;

import com.solvilix.biz.account.forgetpassword.ui.VerifyStepView;

/**
 * The code step (TelephoneVerificationActivity): the verification screen, answering
 * VerifyCodePresenter.
 */
public class VerifyCodeViewImpl extends VerificationViewImpl implements VerifyStepView {

    public VerifyCodeViewImpl(Activity activity, String telephone) {
        super(activity, telephone);
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showError(String message) {
        showToast(message);
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void onCodeSending() {
        startCountdown();
    }

    @Override
    public void onCodeSendFailed() {
        // Cancels the countdown begun in onCodeSending, then runs its finished state at once
        // instead of waiting for it to run out.
        cancelCountdown();
        finishCountdown();
    }

    @Override
    public void onCodeInvalid() {
        focusCode();
    }

    @Override
    public void onCodeVerified(String key, String account) {
        openResetPassword(key, account);
    }

    @Override
    public void release() {
        // Only the countdown is released, so it does not keep running after the step is gone.
        cancelCountdown();
    }
}
