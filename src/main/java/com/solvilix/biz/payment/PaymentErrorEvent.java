/*
 * Event that carries an error message. PaymentBaseActivity.postErrorAndFinish posts it before
 * closing the screen.
 */
package com.solvilix.biz.payment;

import com.solvilix.biz.common.BizBaseModule;

public class PaymentErrorEvent extends BizBaseModule {

    private String message;

    public PaymentErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

}
