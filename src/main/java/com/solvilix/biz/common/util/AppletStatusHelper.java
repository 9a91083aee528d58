package com.solvilix.biz.common.util;

import android.content.Context;

/**
 * The add-ons' (applets') licence state kept on the device: 0 none, 1 trial, 2 bought,
 * 3 disabled, 4 expired. It is written by the purchase screens after the server confirms; nothing
 * here grants access.
 */
public class AppletStatusHelper {

    public static final String CODE_COLLINS = "collins";

    private static final String KEY_PREFIX = "applet_state_";

    public static int getState(Context context, String codeName) {
        return PrefsUtil.getInt(context, KEY_PREFIX + codeName, 0);
    }

    public static int getCollinsState(Context context) {
        return getState(context, CODE_COLLINS);
    }

    /**
     * Collins definitions are shown while on trial or bought.
     */
    public static boolean isCollinsEnabled(Context context) {
        int state = getCollinsState(context);
        return state == 1 || state == 2;
    }
}
