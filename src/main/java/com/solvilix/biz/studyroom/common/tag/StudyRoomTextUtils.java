/*
 * Formats study-room post times and builds the source line of a post. Dates are parsed with the
 * pattern yyyy-MM-dd'T'HH:mm:ssZ, whose zone is a numeric offset such as +0000, and printed in the
 * device's time zone as month-day text, absolute time or relative time. buildSourceText joins a
 * time with a clickable source name. That name's span opens the app mapped from the source's code
 * name, or the store page for it when that app cannot be launched.
 */
package com.solvilix.biz.studyroom.common.tag;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostSource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class StudyRoomTextUtils {
    /**
     * Maps a source code name to the package the source link launches; a code name missing from
     * the map makes the link do nothing.
     */
    public static final Map<String, String> APP_PACKAGES = new HashMap<String, String>() {{
        put("book", "com.solvilix.reader");
        put("news", "com.solvilix.news");
        put("words", "com.solvilix.words");
        put("sentence", "com.solvilix.sentence");
        put("listen", "com.solvilix.listen");
        put("speak", "com.solvilix.speak");
    }};

    /**
     * 解析月日,输出形如 "04 月06 日"
     * @param formatTime 格式化时间(ISO 8601)
     */
    public static String formatMonthDay(String formatTime) {
        String timeString = "";
        if (StringUtils.isBlank(formatTime)) {
            return timeString;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        try {
            Date date = format.parse(formatTime);
            // The same formatter is reused: the parsed date is printed again with the new pattern
            // in the device time zone.
            format.applyPattern("MM月dd日");
            String monthDate = format.format(date);
            StringBuilder sb = new StringBuilder(monthDate);
            // Slices fixed positions of the MM月dd日 output: characters 0 to 1 are the month and 3
            // to 4 the day, so 04月06日 gives 04 and then 06. A parse failure leaves the empty
            // string.
            timeString = sb.substring(0, 2) + " 月" + sb.substring(3, 5) + " 日";
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeString;
    }

    /**
     * 如果不足两位需要手动补 0
     */
    public static String toIsoDate(String simpleTime) {
        if (StringUtils.isBlank(simpleTime)) {
            return "";
        }

        // Expects at least two space-separated parts, as formatMonthDay produces; fewer parts
        // throw ArrayIndexOutOfBoundsException at times[1].
        String[] times = simpleTime.split(" ");
        // 先拼接 月日
        StringBuilder monthBuilder = new StringBuilder(times[0]);
        if (monthBuilder.length() <= 1) {
            monthBuilder.insert(0, "0");
        }
        StringBuilder dayBuilder = new StringBuilder(times[1]);
        // The second part starts with the 月 character, which is dropped, and the part's original
        // length decides the padding. Example: 4 月6 日 splits into 4, 月6 and 日, giving month 04 and
        // day 06, while 04 月06 日 needs no padding.
        dayBuilder.delete(0, 1);
        if (times[1].length() <= 2) {
            dayBuilder.insert(0, "0");
        }
        String shortDate = monthBuilder.toString() + "-" + dayBuilder.toString();
        // 再伪装年份
        return "2000-" + shortDate + "T00:00:00+0000";
    }

    public static CharSequence buildSourceText(String createdTime, StudyRoomPostSource source,
                                               boolean needConvert) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String time;
        // needConvert selects relative text such as 5分钟前; otherwise the yyyy-MM-dd HH:mm form is
        // used.
        if (needConvert) {
            time = formatRelativeTime(createdTime);
        } else {
            time = formatPostTime(createdTime);
        }
        // An empty time, from null or unparsable input, leaves only the source part, and the whole
        // text is empty when both parts are empty.
        if (!StringUtils.isEmpty(time)) {
            sb.append(time).append(" ");
        }
        SpannableString sourceText = buildSourceLink(source);
        if (sourceText != null && sourceText.length() > 0) {
            sb.append("发自 ").append(sourceText);
        }
        return sb;
    }

    private static String formatPostTime(String createdTime) {
        // Null, blank and unparsable input all return the empty string.
        if (createdTime == null) {
            return "";
        }
        String timeString = "";
        if (!StringUtils.isBlank(createdTime) && !StringUtils.isBlank(createdTime)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            try {
                Date date = format.parse(createdTime);
                format.applyPattern("yyyy-MM-dd HH:mm");
                timeString = format.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return timeString;
    }

    private static String formatRelativeTime(String time) {
        if (time == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        Date date = null;
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return "";
        }
        long ts = date.getTime();
        // Dates before the epoch return the empty string.
        if (ts < 0) {
            return "";
        }
        long delta = System.currentTimeMillis() - ts;
        // The difference is taken in whole seconds, so anything under one second, and any time in
        // the future, yields 刚刚.
        delta /= 1000;
        if (delta <= 0) {
            return "刚刚";
        }
        // Each step uses truncating division: 30 seconds gives 0分钟前, 7200 seconds gives 2小时前, and
        // 6 days 23 hours gives 6天前.
        long minutes = delta / 60;
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        long hours = delta / 60 / 60;
        if (hours < 24) {
            return hours + "小时前";
        }
        long days = delta / 60 / 60 / 24;
        if (days < 7) {
            return days + "天前";
        }
        // From 7 days on, dates in the current year leave out the year and dates in any other year
        // print it in full.
        Calendar now = Calendar.getInstance();
        Calendar tday = Calendar.getInstance();
        tday.setTime(date);
        if (now.get(Calendar.YEAR) == tday.get(Calendar.YEAR)) {
            format.applyPattern("MM-dd HH:mm");
            return format.format(date);
        }
        format.applyPattern("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * Returns an empty SpannableString, never null, for a missing source or a null or empty name.
     */
    private static SpannableString buildSourceLink(final StudyRoomPostSource source) {
        if (source == null) {
            return new SpannableString("");
        }
        final String name = source.name;
        if (StringUtils.isEmpty(name)) {
            return new SpannableString("");
        }

        SpannableString ss = new SpannableString(name);
        ClickableSpan clickSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                if (StringUtils.isEmpty(source.codeName)) {
                    return;
                }
                Context context = AppContextHolder.getContext();
                String sharebay = context.getPackageName();
                String sourceName = APP_PACKAGES.get(source.codeName);
                // No launch is attempted when the code name is unmapped or maps to this app's own
                // package.
                if (sourceName == null || StringUtils.equals(sourceName, sharebay)) {
                    return;
                }
                // A null launch intent means the package is not installed or has no launchable
                // activity, so a market URI is tried instead and any failure to start it is
                // ignored.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(sourceName);
                if (intent == null) {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + sourceName);
                        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception ignored) {
                    }
                    return;
                }
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 不使用默认的链接样式
            }
        };
        // The span covers the whole name.
        ss.setSpan(clickSpan, 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ss;
    }

}
