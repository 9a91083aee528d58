package com.solvilix.biz.common.util;

import android.content.Context;

/**
 * The map SDK (AMap) is not bundled: there is nothing to set up at start, and the time-zone
 * screen asks for a location itself.
 */
public class AmapHelper {

    public static void initAmap(Context context) {
    }
}
