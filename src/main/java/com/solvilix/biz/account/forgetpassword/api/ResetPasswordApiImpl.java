/*
 * Implements ResetPasswordApi by forwarding each call to the AccountApi instance obtained for the
 * application context, with no logic added. Sending a code and checking a code pass the same fixed
 * purpose string, so a code sent by requestResetCode is checked under that same purpose by
 * requestResetCodeWithType.
 */
package com.solvilix.biz.account.forgetpassword.api;

import com.solvilix.api.account.AccountApi;
import com.solvilix.api.account.model.TelephoneVerificationKey;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.mvp.BaseBizModel;

import rx.Observable;

public class ResetPasswordApiImpl extends BaseBizModel implements ResetPasswordApi {
    /**
     * 发送 account 验证码
     */
    @Override
    public Observable<TelephoneVerificationKey> requestResetCode(String account) {
        return AccountApi.getInstance(AppContextHolder.getContext()).requestVerificationCode(account, "solvilix_verify_reset_password");
    }

    /**
     * 校验 account 验证码
     */
    @Override
    public Observable<TelephoneVerificationKey> requestResetCodeWithType(String account, String code) {
        return AccountApi.getInstance(AppContextHolder.getContext()).checkVerificationCode(account, code, "solvilix_verify_reset_password");
    }

    /**
     * 执行重置密码
     */
    @Override
    public Observable<TelephoneVerificationKey> resetPassword(String requestAccount, String code, String newPwd, String retypePwd) {
        return AccountApi.getInstance(AppContextHolder.getContext()).resetPassword(requestAccount, code, newPwd, retypePwd);
    }

    @Override
    public Observable<TelephoneVerificationKey> requestResetKey(String email){
        // This is the email path. AccountInputPresenter calls it for input that matches its email
        // pattern.
        return AccountApi.getInstance(AppContextHolder.getContext()).requestResetKey(email);
    }

    @Override
    public Observable<TelephoneVerificationKey> requestPhoneResetKey(String phone){
        // In the shown code, only AccountInputPresenter calls this, and only when a PhoneEvent
        // arrives.
        return AccountApi.getInstance(AppContextHolder.getContext()).requestPhoneResetKey(phone);

    }

}
