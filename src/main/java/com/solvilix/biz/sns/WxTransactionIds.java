/*
 * Builds WeChat transaction ids from a kind prefix, a space and the current milliseconds; checkin
 * ids add a space and the id, e.g. "wx_checkin 1000 42".
 */
package com.solvilix.biz.sns;

public class WxTransactionIds {

    public static String normalTransactionId() {
        return "wx_normal " + String.valueOf(System.currentTimeMillis());
    }

    public static String checkinTransactionId(long checkinId) {
        return "wx_checkin " + String.valueOf(System.currentTimeMillis()) + " " + checkinId;
    }

    public static String loginTransactionId() {
        return "wx_login " + String.valueOf(System.currentTimeMillis());
    }

}
