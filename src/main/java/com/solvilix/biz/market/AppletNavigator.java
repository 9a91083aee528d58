/*
 * Chooses which screen to open for an applet code. It reads the stored state from
 * AppletStatusHelper. A state of 0 opens that applet's introduction activity, and any other value
 * opens its purchase activity.
 */
package com.solvilix.biz.market;

import android.content.Context;
import android.content.Intent;

import com.solvilix.biz.common.util.AppletStatusHelper;

import org.apache.commons.lang.StringUtils;

public class AppletNavigator {

    public static void startApplet(Context context, String code) {
        // Example: code "collins" with stored state 2 opens PurchaseCollinsActivity, and with
        // state 0 opens IntroductionCollinsActivity. A code other than the three handled here
        // starts nothing.
        int state = AppletStatusHelper.getState(context, code);
        if (StringUtils.equals(code, "roots")) {
            if (state == 0) {
                context.startActivity(new Intent(context, IntroductionRootsActivity.class));
            } else {
                context.startActivity(new Intent(context, PurchaseRootsActivity.class));
            }
        } else if (StringUtils.equals(code, "affixes")) {
            if (state == 0) {
                context.startActivity(new Intent(context, IntroductionAffixesActivity.class));
            } else {
                context.startActivity(new Intent(context, PurchaseAffixesActivity.class));
            }
        } else if (StringUtils.equals(code, "collins")) {
            if (state == 0) {
                context.startActivity(new Intent(context, IntroductionCollinsActivity.class));
            } else {
                context.startActivity(new Intent(context, PurchaseCollinsActivity.class));
            }
        }
    }

}
