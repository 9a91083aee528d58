package com.solvilix.biz.insurance.authentication.mobile.presenter;

import com.solvilix.biz.insurance.authentication.mobile.view.impl.PhoneVerifyViewImpl;

/**
 * Binds a phone to the account with a verification code sent to it.
 */
public interface PhoneVerifyPresenter {

    void attachView(PhoneVerifyViewImpl view);

    void start();

    void sendCode(String mobile);

    void verify(String mobile, String code, String password);

    void destroy();
}
