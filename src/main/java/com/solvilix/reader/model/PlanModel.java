/*
 * Turns a user's plan into what a month calendar needs: a map from day key to check-in state, the
 * month to show, the arrow to show and the number of checked days. The constructor does all the
 * work once through one of three branches: finished, failed (not valid) or still running. The
 * getters then only read the calendars it set. Dates arrive as yyyy-MM-dd strings, and every map
 * key is built by buildStatsKey, so lookups must build keys the same way.
 */
package com.solvilix.reader.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlanModel {

  /**
   * RIGHT is chosen when the calendar shows the join month and the expiry falls in another month.
   * LEFT is chosen when it shows the expiry month after a different join or failure month. NONE is
   * chosen when the shown month holds both ends.
   */
  public static final int ARROW_STATS_RIGHT = 0;
  public static final int ARROW_STATS_LEFT = 1;
  public static final int ARROW_STATS_NONE = 2;

  public static final int PLAN_TYPE_SEVEN = 1;
  public static final int PLAN_TYPE_THIRTY = 2;

  public static final int PLAN_STATS_FINISH = 0;
  public static final int PLAN_STATS_FAILURE = 1;
  public static final int PLAN_STATS_PROCEEDING = 2;

  /**
   * CHECKED marks days with a check-in, UNCHECKED marks the first missed day of a failed plan, and
   * TODAY marks the current day of a running plan that has no check-in yet.
   */
  public static final int CHECKIN_STATS_CHECKED = 0;
  public static final int CHECKIN_STATS_UNCHECKED = 1;
  public static final int CHECKIN_STATS_TODAY = 2;
  public static final int CHECKIN_STATS_UNKNOWN = 3;
  /**
   * hashmap, key = YearMonthDay, value = Stats
   */
  public Map<String, Integer> checkinStatsMap = new HashMap<String, Integer>();

  /**
   * 判断箭头出现位置
   */
  public int arrowStats;
  /**
   * 日历所显示月份
   */
  public Calendar planCalendar;
  /**
   * 参加日期
   */
  public Calendar joinedCalendar;
  /**
   * 计划过期日期
   */
  public Calendar expiredCalendar;
  /**
   * 期限：7 or 30
   */
  public int period;
  /**
   * 7天 OR 30天计划
   */
  public int planType;

  /**
   * 计划的状态 ： 进行中 ， 完成 ， 失败
   */
  public int planStats;

  /**
   * 已经打卡的天数
   */
  public int checkinDays = 0;

  /**
   * Each instance has its own formatter, so parsed dates fall at midnight in the default time
   * zone.
   */
  private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

  /**
   * plan.plan and plan.validDates must be set in every branch, because each branch reads them.
   */
  public PlanModel(UserPlan plan) {

    period = plan.plan.period;
    joinedCalendar = formatDate(plan.dateJoined);
    expiredCalendar = formatDate(plan.dateExpired);
    planType = plan.isSevenPlan() ? PLAN_TYPE_SEVEN : PLAN_TYPE_THIRTY;

    if (plan.finished) {
      planStats = PLAN_STATS_FINISH;
      // planCalendar is the same object as expiredCalendar, not a copy. checkinDays comes from
      // plan.validDays rather than from the map.
      planCalendar = expiredCalendar;
      checkinDays = plan.validDays;

      if (compareDateYM(joinedCalendar, expiredCalendar) == 0) {
        arrowStats = ARROW_STATS_NONE;
      } else {
        arrowStats = ARROW_STATS_LEFT;
      }

      for (String dayString : plan.validDates) {
        Calendar calendar = formatDate(dayString);
        String key = buildStatsKey(calendar);
        checkinStatsMap.put(key, CHECKIN_STATS_CHECKED);
      }

    } else {
      if (!plan.valid) {
        // 计划失败 , failure 1
        planStats = PLAN_STATS_FAILURE;
        checkinDays = plan.validDays;

        // yyyy-MM-dd strings sort as text in date order, and the walk below depends on that. The
        // plan's own list is sorted in place.
        sortValidDates(plan.validDates);

        // Walks day by day from the join date. Each date equal to the expected day is marked, and
        // the expected day moves one ahead; the first mismatch, including a repeated date, stops
        // the walk. For example, joining on the 1st with check-ins on the 1st, 2nd and 4th marks
        // the 1st and 2nd, counts 2 and stops at the 3rd.
        Calendar failureCalendar = formatDate(plan.dateJoined);
        // 打卡
        checkinDays = 0;
        for (String failureDate : plan.validDates) {
          Calendar checkInCalendar = formatDate(failureDate);
          if (isDateEqual(failureCalendar, checkInCalendar)) {
            String key = buildStatsKey(checkInCalendar);
            checkinStatsMap.put(key, CHECKIN_STATS_CHECKED);
            failureCalendar.add(Calendar.DAY_OF_YEAR, 1);
            // 统计正式打卡天数
            checkinDays++;
          } else {
            break;
          }
        }
        // 标记断签日期
        String key = buildStatsKey(failureCalendar);
        // The day where the walk stopped is marked as missed; with no valid dates, that day is the
        // join day itself.
        checkinStatsMap.put(key, CHECKIN_STATS_UNCHECKED);

        // 如果失败计划和参与计划在同一个月
        if (compareDateYM(joinedCalendar, failureCalendar) == 0) {
          planCalendar = joinedCalendar;
          //而且 过期时间和参与时间另一个月
          if (compareDateYM(expiredCalendar, failureCalendar) != 0) {
            //右面显示  >>
            arrowStats = ARROW_STATS_RIGHT;
          } else {
            arrowStats = ARROW_STATS_NONE;
          }
        } else {
          // 如果失败时间和参加不是同一月， 则展示 过期日期
          planCalendar = expiredCalendar;
          arrowStats = ARROW_STATS_LEFT;
        }
      } else {
        // 还在计划中 proceeding 2
        planStats = PLAN_STATS_PROCEEDING;
        // todayCal keeps the current time while parsed dates sit at midnight. isDateEqual compares
        // fields, but the before check below compares instants, so a today that is the join day is
        // still marked.
        Calendar todayCal = Calendar.getInstance();
        boolean containToday = false;
        for (String proceedingDate : plan.validDates) {
          Calendar checkInCalendar = formatDate(proceedingDate);
          if (isDateEqual(todayCal, checkInCalendar)) {
            containToday = true;
          }
          String key = buildStatsKey(checkInCalendar);
          checkinStatsMap.put(key, CHECKIN_STATS_CHECKED);
        }
        // Repeated dates share one key, so this counts distinct days. It is taken before the today
        // mark is added, so that mark is not counted.
        checkinDays = checkinStatsMap.size();

        // Today is marked only if it has no check-in and it is not before the join date, e.g.
        // joined on the 20th and today the 22nd.
        if (!containToday && !todayCal.before(joinedCalendar)) {
          String key = buildStatsKey(todayCal);
          checkinStatsMap.put(key, CHECKIN_STATS_TODAY);
        }
        // 如果参与计划的月份就是今天所在的月份
        if (compareDateYM(joinedCalendar, todayCal) == 0) {
          planCalendar = joinedCalendar;
          // 参与计划的日期和过期日期不在同一月
          if (compareDateYM(joinedCalendar, expiredCalendar) != 0) {
            arrowStats = ARROW_STATS_RIGHT;
          } else {
            arrowStats = ARROW_STATS_NONE;
          }
        } else {
          planCalendar = expiredCalendar;
          arrowStats = ARROW_STATS_LEFT;
        }
      }
    }
  }

  /**
   * Sorts the caller's list in place in natural string order; a null or empty list is left alone.
   */
  private void sortValidDates(List<String> validDates) {
    if (validDates != null && validDates.size() > 0) {
      Collections.sort(validDates, new Comparator<String>() {
        @Override public int compare(String lhs, String rhs) {
          return lhs.compareTo(rhs);
        }
      });
    }
  }

  /**
   * On a parse failure the stack trace is printed and the current time is returned, so a bad
   * string counts as now.
   */
  private Calendar formatDate(String validDay) {
    Calendar calendar = Calendar.getInstance();
    try {
      calendar.setTime(format.parse(validDay));
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return calendar;
  }

  /**
   * Compares calendar fields only, so two calendars on the same day at different times are equal.
   */
  private boolean isDateEqual(Calendar c1, Calendar c2) {
    return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
        && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
        && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * Returns zero when year and month match, a negative value when the first is earlier and a
   * positive value when it is later. Only the sign matters, since a year gap returns the year
   * difference rather than months.
   */
  private int compareDateYM(Calendar joined, Calendar planCal) {
    if (joined.get(Calendar.YEAR) != planCal.get(Calendar.YEAR)) {
      return joined.get(Calendar.YEAR) - planCal.get(Calendar.YEAR);
    }

    return joined.get(Calendar.MONTH) - planCal.get(Calendar.MONTH);
  }

  /**
   * Joins the year, the zero-based Calendar month and the day of month without padding or
   * separators. For example, year Y, month index 0 and day 5 give Y05.
   */
  private String buildStatsKey(Calendar calendar) {
    return String.valueOf(calendar.get(Calendar.YEAR))
        + String.valueOf(calendar.get(Calendar.MONTH)) + String.valueOf(
        calendar.get(Calendar.DAY_OF_MONTH));
  }

  public int getJoinDate() {
    return joinedCalendar.get(Calendar.DAY_OF_MONTH);
  }

  public int getJoinYear() {
    return joinedCalendar.get(Calendar.YEAR);
  }

  /**
   * Months here and in the other month getters are zero-based Calendar values, with January as 0.
   */
  public int getJoinMonth() {
    return joinedCalendar.get(Calendar.MONTH);
  }

  public int getJoinDayOfMonth(){
    return joinedCalendar.get(Calendar.DAY_OF_MONTH);
  }

  public int getExpiredDate() {
    return expiredCalendar.get(Calendar.DAY_OF_MONTH);
  }

  public int getExpiredYear() {
    return expiredCalendar.get(Calendar.YEAR);
  }

  public int getExpiredMonth() {
    return expiredCalendar.get(Calendar.MONTH);
  }

  public int getPlanDate() {
    return planCalendar.get(Calendar.DAY_OF_MONTH);
  }

  public int getPlanMonth() {
    return planCalendar.get(Calendar.MONTH);
  }

  public int getPlanYear() {
    return planCalendar.get(Calendar.YEAR);
  }


  /**
   * 获取一周的起始日
   */
  public int getFirstDayOfWeek() {
    // Depends on the default locale the calendar was created with, for example Sunday in the US
    // and Monday in much of Europe.
    return planCalendar.getFirstDayOfWeek();
  }


}
