/*
 * Shows counts below 10000 as plain digits and larger ones divided by 10000 to one decimal, e.g.
 * 12345 becomes "1.2 万".
 */
package com.solvilix.biz.askanswer;

import java.util.Locale;

public class CountFormatter {

    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        } else {
            return String.format(Locale.US,"%.1f 万",count / 10000.0f);
        }
    }
}
