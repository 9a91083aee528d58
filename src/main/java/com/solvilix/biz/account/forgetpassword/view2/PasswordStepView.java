/*
 * Operations the new-password step exposes: show success, return to verification, focus the
 * password field.
 */
package com.solvilix.biz.account.forgetpassword.view2;

import com.solvilix.biz.common.mvp.MvpView;

public interface PasswordStepView extends MvpView {

    public final static String TAG = PasswordStepView.class.getName();

    void showResetSuccess();

    void showVerification();

    void focusPassword();

}
