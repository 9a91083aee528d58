package com.solvilix.biz.account.forgetpassword.event;

/**
 * Posted by the reset-password view on submit; a PasswordEvent, so the presenter's
 * onEventMainThread(PasswordEvent) receives it.
 */
public class ResetPasswordRequest extends PasswordEvent {

    public ResetPasswordRequest(String account, String code, String newPassword, String retypePassword) {
        super(account, code, newPassword, retypePassword);
    }
}
