package com.solvilix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PrettyDateUtil {

    private static final int SECOND = 1;
    private static final int MINUTE = 60;
    private static final int HOUR = 60 * MINUTE;
    private static final int DAY = 24 * HOUR;
    private static final int MONTH = 31 * DAY;
    private static final int YEAR = 12 * MONTH;

    private static final SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Unparseable input logs the stack trace and yields an empty string instead of throwing.
     */
    public static String prettyDate(String str) {
        long time = -1;
        try {
            time = defaultDateFormat.parse(str).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pretty(time);
    }

    public static String prettyDate(String str, SimpleDateFormat dateFormat) {
        long time = -1;
        try {
            time = dateFormat.parse(str).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pretty(time);
    }

    public static String prettyDate(Date date) {
        long time = -1;
        if (date != null) {
            time = date.getTime();
        }
        return pretty(time);
    }

    /**
     * Negative time marks a failed parse or a null date. Each branch divides diff in place, so
     * order matters: 7200 s becomes 120 minutes, then 2 hours, giving "2小时前". Future times give
     * "刚刚"; months count as 31 days, years as 12 such months.
     */
    private static String pretty(long time) {
        if (time < 0) {
            return "";
        }
        long diff = (System.currentTimeMillis() - time) / 1000;
        if (diff <= 0) {
            return "刚刚";
        } else if (diff < MINUTE * SECOND) {
            return diff + "秒前";
        } else if ((diff = diff / MINUTE) < MINUTE) {
            return diff + "分钟前";
        } else if ((diff = diff / MINUTE) < 24) {
            return diff + "小时前";
        } else if ((diff = diff / 24) < 31) {
            return diff + "天前";
        } else if ((diff = diff / 31) < 12) {
            return diff + "月前";
        } else {
            diff = diff / 12;
            return diff + "年前";
        }
    }
}
