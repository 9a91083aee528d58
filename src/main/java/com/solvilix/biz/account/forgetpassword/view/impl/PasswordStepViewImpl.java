/*
 * Maps the new-password step's callbacks onto the reset screen's helpers. Messages and errors
 * share one toast path, and loading is a progress dialog. An invalid password puts focus back on
 * the password field, and success shows the reset-success state.
 */
package com.solvilix.biz.account.forgetpassword.view.impl;

import android.app.Activity;

import com.solvilix.biz.account.forgetpassword.view.PasswordStepView;

/**
 * The new-password step (ResetPasswordActivity): the reset screen, answering PasswordPresenter;
 * back returns to the code step.
 */
public class PasswordStepViewImpl extends ResetPasswordViewImpl implements PasswordStepView {

    public PasswordStepViewImpl(Activity activity, String phone, String code) {
        super(activity, phone, code);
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
    public void onPasswordInvalid() {
        focusPassword();
    }

    @Override
    public void onPasswordReset() {
        showResetSuccess();
    }

    @Override
    public void handleBackPressed() {
        // Back is answered inside this screen by showing the verification step again.
        showVerification();
    }
}
