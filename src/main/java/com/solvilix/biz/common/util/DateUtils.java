package com.solvilix.biz.common.util;

import org.apache.commons.lang.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them (ISO 8601 with a zone, e.g. "2016-03-05T08:00:00+08:00" or
 * "+0800") turned into text for the screen, in the device's time zone.
 */
public class DateUtils {

    /**
     * The time formatted with the given pattern; "" for a blank or unreadable time.
     */
    public static String formatIsoDateWithZone(String isoTime, String pattern) {
        Date date = parseIsoWithZone(isoTime);
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** Same as formatIsoDateWithZone. */
    public static String formatIsoDate(String isoTime, String pattern) {
        return formatIsoDateWithZone(isoTime, pattern);
    }

    /** The date as "yyyy/MM/dd"; "" for a blank or unreadable time. */
    public static String toSlashDate(String isoTime) {
        return formatIsoDateWithZone(isoTime, "yyyy/MM/dd");
    }

    /** The time as a Calendar in the device's zone; null for a blank or unreadable time. */
    public static Calendar parseToCalendar(String isoTime) {
        Date date = parseIsoWithZone(isoTime);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private static Date parseIsoWithZone(String isoTime) {
        if (StringUtils.isBlank(isoTime)) {
            return null;
        }
        String time = isoTime.trim();
        // "+08:00" → "+0800", "Z" → "+0000", so that one pattern reads both.
        if (time.endsWith("Z")) {
            time = time.substring(0, time.length() - 1) + "+0000";
        } else if (time.length() > 6 && time.charAt(time.length() - 3) == ':'
                && (time.charAt(time.length() - 6) == '+' || time.charAt(time.length() - 6) == '-')) {
            time = time.substring(0, time.length() - 3) + time.substring(time.length() - 2);
        }
        // Fractions of a second are dropped.
        int dot = time.indexOf('.');
        if (dot > 0) {
            int zone = Math.max(time.lastIndexOf('+'), time.lastIndexOf('-'));
            time = zone > dot ? time.substring(0, dot) + time.substring(zone) : time.substring(0, dot);
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(time);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }
}
