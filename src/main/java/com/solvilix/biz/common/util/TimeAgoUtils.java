/*
 * Turns a timestamp, given as a string, a Date or epoch milliseconds, into a Chinese "time ago"
 * phrase. The string and Date entry points convert to milliseconds and use -1 for a parse failure
 * or a null date. Both then pass the value to formatTimeAgo, which maps negative values to an
 * empty string.
 */
package com.solvilix.biz.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 格式化时间，生成 "N秒/分钟/小时/天/月/年前" 的时间描述
 */
public class TimeAgoUtils {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * 用 format 将字符串 dateTime 解析为时间，然后调用 {@link #formatTimeAgo(long)}。
     */
    public static String formatTimeAgoFromString(String dateTime, SimpleDateFormat format) {
        // Stays -1 if parsing throws, including for a null string, so such input yields an empty
        // string.
        long dateTimeMillis = -1;
        try {
            dateTimeMillis = format.parse(dateTime).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatTimeAgo(dateTimeMillis);
    }

    /**
     * 将 date 转换为 long 时间戳，然后调用 {@link #formatTimeAgo(long)}。
     */
    public static String formatTimeAgoFromDate(Date date) {
        return formatTimeAgo(date != null ? date.getTime() : -1);
    }

    /**
     * 给定时间描述
     */
    public static String formatTimeAgo(long dateTimeMillis) {
        // Negative values are the failure marker from the other entry points.
        if (dateTimeMillis < 0) return "";
        long currentTime = System.currentTimeMillis();
        // Cascades through units by integer division. A delta of 200000 seconds becomes 3333
        // minutes, then 55 hours, then 2 days, giving "2天前".
        long delta = (currentTime - dateTimeMillis) / 1000;
        // Times equal to now or in the future read as "刚刚".
        if (delta <= 0) return "刚刚";

        if (delta < 60) return delta + "秒前";

        delta /= 60;
        if (delta < 60) return delta + "分钟前";

        delta /= 60;
        if (delta < 24) return delta + "小时前";

        delta /= 24;
        if (delta < 31) return delta + "天前";

        // Months count as 31 days, so 365 days gives "11月前" and 372 days is the first to reach
        // "1年前".
        delta /= 31;
        if (delta < 12) return delta + "月前";

        delta /= 12;
        return delta + "年前";
    }
};
