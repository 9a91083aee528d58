/*
 * Maps the account-step callbacks onto the entrance screen's helpers. Messages and errors both
 * become toasts, and loading is a progress dialog. A sent code and a mailed link each lead to
 * their own next screen.
 */
package com.solvilix.biz.account.forgetpassword.view.impl;

import android.app.Activity;

import com.solvilix.biz.account.forgetpassword.ui.PhoneStepView;

/**
 * The account step (ForgetPasswordEntranceActivity): the entrance screen, answering
 * AccountInputPresenter.
 */
public class AccountInputViewImpl extends EntranceViewImpl implements PhoneStepView {

    public AccountInputViewImpl(Activity activity) {
        super(activity);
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
    public void onResetCodeSent(String account) {
        // The account is passed on so the code step knows which phone the code went to.
        openTelephoneVerification(account);
    }

    @Override
    public void onResetEmailSent(String account) {
        openResetPasswordSuccess(account);
    }
}
