/*
 * Bus event carrying the entered account. VerifyCodePresenter sends a reset code to it.
 */
package com.solvilix.biz.account.forgetpassword.event;

public class AccountInputEvent {

    private String input;

    public AccountInputEvent(String input) {
        this.input = input;
    }

    public String getInput() {
        return input;
    }
}
