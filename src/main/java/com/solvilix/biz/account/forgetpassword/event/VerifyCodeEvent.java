package com.solvilix.biz.account.forgetpassword.event;

/**
 * The code the user typed for the account it was sent to (handled by VerifyCodePresenter).
 */
public class VerifyCodeEvent {

    private String account;
    private String code;

    public VerifyCodeEvent(String account, String code) {
        this.account = account;
        this.code = code;
    }

    public String getAccount() {
        return account;
    }

    public String getCode() {
        return code;
    }
}
