package com.solvilix.util;

import android.content.Context;

import com.solvilix.biz.common.util.CommonPrefs;

/**
 * The older screens' debug switch: the debug mode of the app's debug settings.
 */
public class DebugUtil {

    public static boolean isOn(Context context) {
        return CommonPrefs.isDebugMode(context);
    }
}
