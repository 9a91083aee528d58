/*
 * Reports whether Build.PRODUCT starts with a fixed lowercase prefix; StringUtils.startsWith
 * returns false for a null product.
 */
package com.solvilix.util;

import android.os.Build;

import org.apache.commons.lang.StringUtils;

public class DeviceUtil {

    public static boolean isMeiZu() {
        return StringUtils.startsWith(Build.PRODUCT, "meizu");
    }
}
