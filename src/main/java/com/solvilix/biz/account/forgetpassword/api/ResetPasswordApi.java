/*
 * The model operations that the password-reset presenters call. Each returns an Observable of
 * TelephoneVerificationKey, so the caller picks the threads and subscribes.
 */
package com.solvilix.biz.account.forgetpassword.api;

import com.solvilix.api.account.model.TelephoneVerificationKey;
import com.solvilix.biz.common.mvp.BizModel;

import rx.Observable;

public interface ResetPasswordApi extends BizModel {

    Observable<TelephoneVerificationKey> requestResetCode(String account);

    Observable<TelephoneVerificationKey> requestResetCodeWithType(String account, String code);

    /**
     * PasswordPresenter sends this only after it has checked that newPwd equals retypePwd.
     */
    Observable<TelephoneVerificationKey> resetPassword(String requestAccount, String code, String newPwd, String retypePwd);

    Observable<TelephoneVerificationKey> requestResetKey(String email);

    Observable<TelephoneVerificationKey> requestPhoneResetKey(String phone);
}
