/*
 * Operations the SMS-code step exposes: start, finish or cancel the resend countdown, focus the
 * code field, open password reset.
 */
package com.solvilix.biz.account.forgetpassword.view2;

import com.solvilix.biz.common.mvp.MvpView;

public interface VerifyStepView extends MvpView {

    public final static String TAG = VerifyStepView.class.getName();

    void finishCountdown();
    void startCountdown();
    void openResetPassword(String code, String phone);
    void focusCode();
    void cancelCountdown();
}
