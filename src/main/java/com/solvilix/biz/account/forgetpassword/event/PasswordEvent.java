package com.solvilix.biz.account.forgetpassword.event;

/**
 * The new password, typed twice, for the account and the key its code check gave (handled by
 * PasswordPresenter).
 */
public class PasswordEvent {

    private String account;
    private String code;
    private String newPassword;
    private String retypePassword;

    public PasswordEvent(String account, String code, String newPassword, String retypePassword) {
        this.account = account;
        this.code = code;
        this.newPassword = newPassword;
        this.retypePassword = retypePassword;
    }

    public String getAccount() {
        return account;
    }

    public String getCode() {
        return code;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getRetypePassword() {
        return retypePassword;
    }
}
