package com.solvilix.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Stand-in for the app's client of Alipay's secure-pay service (no registry serves it). Billing
 * always answers unpaid: every pay request is answered on the handler, with the given what, as
 * cancelled by the user (resultStatus 6001), so no payment ever succeeds.
 */
public class MobileSecurePayer {

    static final String UNPAID_RESULT = "resultStatus={6001};memo={支付未完成};result={}";

    public boolean pay(String orderInfo, final Handler callback, final int what, Activity activity) {
        Message msg = callback.obtainMessage(what, UNPAID_RESULT);
        callback.sendMessage(msg);
        return true;
    }
}
