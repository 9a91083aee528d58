/*
 * Operations the entrance step exposes: open SMS verification for a phone, or the success screen
 * for an email.
 */
package com.solvilix.biz.account.forgetpassword.view2;

import com.solvilix.biz.common.mvp.MvpView;

public interface PhoneStepView extends MvpView {

    public final static String TAG = PhoneStepView.class.getName();

    void openTelephoneVerification(String phone);

    void openResetPasswordSuccess(String email);
}
