/*
 * Static helpers based on the app's package name and on date strings: per-app plan labels, share
 * text, date reformatting and year extraction.
 */
package com.solvilix.biz.plan;

import android.content.Context;

import com.solvilix.biz.plan.common.AppPlanInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class PlanUtils {

  /**
   * Both reader packages map to the "read" plan with type 0. Sentence maps to type 1 and listen to
   * type 2. Any other package gets an AppPlanInfo with its default fields.
   */
  public static AppPlanInfo getPlanInfo(Context context) {
    AppPlanInfo info = new AppPlanInfo();
    String pkgName = context.getPackageName();
    if ("com.solvilix.news".equals(pkgName) || "com.solvilix.reader".equals(pkgName)) {
      info.name = "阅读";
      info.plan = "read";
      info.title = "阅读计划";
      info.planType = 0;
    } else if ("com.solvilix.sentence".equals(pkgName)) {
      info.name = "炼句";
      info.plan = "sentence";
      info.title = "炼句计划";
      info.planType = 1;
    } else if ("com.solvilix.listen".equals(pkgName)) {
      info.name = "听力";
      info.plan = "listen";
      info.title = "听力计划";
      info.planType = 2;
    }
    return info;
  }

  public static boolean isSentenceApp(Context context) {
    return "com.solvilix.sentence".equals(context.getPackageName());
  }

  /**
   * Converts yyyy-MM-dd to yyyy.MM.dd. Input that cannot be parsed is returned unchanged after its
   * stack trace is printed.
   */
  public static String formatDate(String date) {
    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
    Date parsedDate = null;
    try {
      // SimpleDateFormat is lenient by default, so out-of-range month or day values roll over
      // instead of failing.
      parsedDate = inputFormat.parse(date);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return parsedDate != null ? outputFormat.format(parsedDate) : date;
  }

  public static String getYear(String date) {
    StringBuilder builder = new StringBuilder();
    // StringUtils.split skips empty tokens and returns null for null input. Exactly three
    // dash-separated parts return the first part; anything else returns the trimmed input, or ""
    // for null.
    String[] args = StringUtils.split(date, "-");
    if (args == null || args.length != 3) {
      builder.append(StringUtils.trimToEmpty(date));
    } else {
      builder.append(args[0]);
    }
    return builder.toString();
  }

  /**
   * Each text starts with the progress count and ends with the total. The sentence and listen
   * versions add 句 after the total. Any other package returns an empty string.
   */
  public static String buildShareText(Context context, int progress, int total) {
    String shareText = "";
    String pkgName = context.getPackageName();
    if ("com.solvilix.news".equals(pkgName) || "com.solvilix.reader".equals(pkgName)) {
      shareText = progress + "天，我在海螺又完成了一个阅读计划，阅读量达到了" + " " + total;
    } else if ("com.solvilix.sentence".equals(pkgName)) {
      shareText = progress + "天，我在海螺又完成了一个炼句计划，一共练了" + " " + total + "句";
    } else if ("com.solvilix.listen".equals(pkgName)) {
      shareText = progress + "天，我在海螺又完成了一个听力计划，一共听了" + " " + total + "句";
    }
    return shareText;
  }
}
