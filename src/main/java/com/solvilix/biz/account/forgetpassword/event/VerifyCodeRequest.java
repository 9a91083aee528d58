package com.solvilix.biz.account.forgetpassword.event;

/**
 * Posted by the verification view on submit; a VerifyCodeEvent, so the presenter's
 * onEventMainThread(VerifyCodeEvent) receives it.
 */
public class VerifyCodeRequest extends VerifyCodeEvent {

    public VerifyCodeRequest(String account, String code) {
        super(account, code);
    }
}
