/*
 * Flags the check-in day counts 1, 7 and 30 and every positive multiple of 50, such as 100; 0 and
 * 49 return false.
 */
package com.solvilix.util;

public class CheckinUtils {
    public static boolean isSpecialDay(int days) {
        return days == 1 || days == 7 || days == 30 || (days % 50 == 0 && days != 0);
    }
}
