/*
 * Event that carries an integer payment result code. isZero is true only when the code is 0.
 */
package com.solvilix.biz.payment;

import com.solvilix.biz.common.BizBaseModule;

public class PaymentCodeEvent extends BizBaseModule {

    private int code;

    public PaymentCodeEvent(int code) {
        this.code = code;
    }

    public boolean isZero() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

}
