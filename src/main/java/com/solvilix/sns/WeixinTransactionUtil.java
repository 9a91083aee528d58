/*
 * Builds WeChat transaction strings made of an action prefix, a space and the current time in
 * milliseconds. The prefixes are public constants, so a transaction string can be matched against
 * them.
 */
package com.solvilix.sns;

public class WeixinTransactionUtil {

    public static final String WEIXIN_NORMAL_ACTION = "weixinnormal";
    public static final String WEIXIN_CHECKIN_ACTION = "weixncheckin";
    public static final String WEIXIN_LOGIN_ACTION = "weixinlogin";
    public static final String WEIXIN_ACCOUNT_ACTION = "weixinaccount";

    public static  String buildNormalTransaction() {
        return WEIXIN_NORMAL_ACTION + " " + String.valueOf(System.currentTimeMillis());
    }

    /**
     * Adds the check-in id as a third space-separated field, for example
     * buildCheckinTransaction(42) returns "weixncheckin <millis> 42".
     */
    public static String buildCheckinTransaction(long checkinId) {
        return WEIXIN_CHECKIN_ACTION + " " + String.valueOf(System.currentTimeMillis()) + " " + checkinId;
    }

    public static String buildLoginTransaction() {
        return WEIXIN_LOGIN_ACTION + " " + String.valueOf(System.currentTimeMillis());
    }

    public static String buildAccountTransaction() {
        return WEIXIN_ACCOUNT_ACTION + " " + String.valueOf(System.currentTimeMillis());
    }
}
