/*
 * Shows one user plan's result: an arc of checked days against the plan length, a success or
 * failure sentence with the plan's dates, and a month calendar marking each plan day. The plan
 * arrives as JSON in the launch intent built by createIntent and is decoded once in onCreate.
 * onCreate then calls showPlanStatus, which fills the text and opens the calendar on the month of
 * dateJoined. The arrow clicks move the calendar one month at a time, and every move calls
 * loadPlanDays again to rebuild the marked days for the month now shown.
 */
package com.solvilix.biz.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.api.plan.model.UserPlan;
import com.solvilix.base.http.Model;
import com.solvilix.biz.common.DateRecord;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.util.SpanBuilder;
import com.solvilix.biz.plan.R;
import com.solvilix.biz.plan.PlanUtils;
import com.solvilix.biz.plan.common.AppPlanInfo;
import com.solvilix.biz.plan.cview.PlanDetailArcView;
import com.solvilix.biz.plan.cview.calendar.CalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * 显示计划详情
 */
public class PlanDetailActivity extends SnapshotFeedbackActivity implements View.OnClickListener {

  private UserPlan userPlan;

  private CalendarView calendarView;
  private PlanDetailArcView arcView;
  private TextView yearText;
  private TextView monthText;
  private ImageView prevArrow;
  private ImageView nextArrow;
  /**
   * Reused by every loadPlanDays call: it is cleared and refilled with only the days that fall in
   * the displayed month.
   */
  private List<DateRecord> planDays = new ArrayList<>();
  private int greenColor;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getSupportActionBar().setTitle(PlanUtils.getPlanInfo(PlanDetailActivity.this).title);
    setContentView(R.layout.biz_plan_activity_detail_plan);

    AppPlanInfo appPlanInfo = PlanUtils.getPlanInfo(PlanDetailActivity.this);
    String json = getIntent().getStringExtra(EXTRA_USER_PLAN);
    if (StringUtils.isNotBlank(json)) {
      userPlan = Model.fromJson(json, UserPlan.class);
    }
    // 初始化标题
    TextView planTitle = (TextView) findViewById(R.id.plan_title);
    // The heading is the plan length followed by the app plan title, e.g. period 21 gives "21天"
    // plus the title.
    planTitle.setText(String.format("%d天%s", userPlan.plan.period, appPlanInfo.title));

    calendarView = (CalendarView) findViewById(R.id.calendar);
    yearText = (TextView) findViewById(R.id.year_center);
    monthText = (TextView) findViewById(R.id.month_center);
    prevArrow = (ImageView) findViewById(R.id.arrow_left);
    nextArrow = (ImageView) findViewById(R.id.arrow_right);
    arcView = (PlanDetailArcView) findViewById(R.id.arc_view);

    // 初始化视图
    arcView.setAllDays(userPlan.plan.period);
    arcView.setCheckedDays(userPlan.validDays);
    arcView.startAnimation();
    prevArrow.setOnClickListener(this);
    nextArrow.setOnClickListener(this);

    // Must be read before showPlanStatus, because the span colours there use it.
    greenColor = getResources().getColor(
        R.color.color_298_green_186_green);
    showPlanStatus(userPlan.isFailed());
  }

  private void showPlanStatus(boolean isFailed) {
    if (isFailed) {
      // 失败
      arcView.setPlanStatus(false);
      TextView planInfo = (TextView) findViewById(R.id.tv_plan_detail_info);
      // validDays + 1 is the day the plan stopped counting, e.g. 6 valid days reads "第 7 天失效".
      planInfo.setText(new SpanBuilder("抱歉，")
          .appendText(formatDate(userPlan.dateJoined) + " - " + formatDate(userPlan.dateExpired))
          .setColor(greenColor)
          .appendText(" 计划在第 ")
          .appendText(String.valueOf(userPlan.validDays + 1))
          .setColor(greenColor)
          .appendText(" 天失效")
          .build());
    } else {
      // 成功
      arcView.setPlanStatus(true);
      TextView planInfo = (TextView) findViewById(R.id.tv_plan_detail_info);
      planInfo.setText(new SpanBuilder("恭喜，")
          .appendText(formatDate(userPlan.dateJoined) + " - " + formatDate(userPlan.dateExpired))
          .setColor(greenColor)
          .appendText(" 计划已完成")
          .build());
    }
    // Start the calendar on the month containing dateJoined; loadPlanDays and the labels take a
    // 1-based month, so Calendar.MONTH is shifted by one.
    Calendar calendar = newCalendar();
    calendar.setTime(parseDate(userPlan.dateJoined));
    loadPlanDays(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
    yearText.setText(String.format("%s.", calendar.get(Calendar.YEAR)));
    monthText.setText(String.format("%02d", calendar.get(Calendar.MONTH) + 1));
    calendarView.setYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
  }

  @Override
  public void onClick(View v) {
    if (v == prevArrow) {
      showPrevMonth();
    } else if (v == nextArrow) {
      showNextMonth();
    }
  }

  private void showPrevMonth() {
    calendarView.previousMonth();
    // The calendar's getMonth() is treated as 0-based here, so one is added before loadPlanDays
    // and the label, the same shift showPlanStatus applies to Calendar.MONTH.
    loadPlanDays(calendarView.getYear(), calendarView.getMonth() + 1);
    yearText.setText(String.format("%s.", calendarView.getYear()));
    monthText.setText(String.format("%02d", calendarView.getMonth() + 1));
  }

  /**
   * Same as showPrevMonth, but one month forward.
   */
  private void showNextMonth() {
    calendarView.nextMonth();
    loadPlanDays(calendarView.getYear(), calendarView.getMonth() + 1);
    yearText.setText(String.format("%s.", calendarView.getYear()));
    monthText.setText(String.format("%02d", calendarView.getMonth() + 1));
  }

  /**
   * Walks every day of the plan and keeps those in the given year and 1-based month. Days before
   * validDates.size() count as valid; on a failed plan the next day is the failure day. Example:
   * dateJoined 2020-01-30, period 5, month 2 keeps i = 2, 3, 4 (Feb 1 to 3) with time 0, 1, 2; if
   * the plan failed with 3 valid dates, they get counts 2, 4, 3.
   */
  private void loadPlanDays(int year, int month) {
    planDays.clear();
    long time = 0;
    String startDate = userPlan.dateJoined;
    //note:这里是JAVA月份（0-11）!!!!!!
    Calendar calendar1 = newCalendar();
    calendar1.setTime(parseDate(startDate));
    // Step back one day so that the first loop pass, which adds a day, lands on dateJoined itself;
    // pass i is then dateJoined plus i days.
    calendar1.set(Calendar.DAY_OF_MONTH, calendar1.get(Calendar.DAY_OF_MONTH) - 1);
    startDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar1.getTime());
    for (int i = 0; i < userPlan.plan.period; i++) {
      Calendar calendar = newCalendar();
      calendar.setTime(parseDate(startDate));
      calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
      startDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
      if (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) + 1 == month) {
        DateRecord record = new DateRecord();
        // time is an index within the displayed month, starting at 0, not the offset from the
        // plan's start.
        record.time = time++;
        if (i < userPlan.validDates.size()) {
          // 有效日期
          record.count = 2;
        } else if (userPlan.isFailed()) {
          // 失败的状态
          if (i == userPlan.validDates.size()) {
            // 失败日期
            record.count = 4;
          } else {
            // 失败日期无效
            record.count = 3;
          }
        } else {
          // 无效日期
          record.count = 3;
        }
        record.date = calendar;
        planDays.add(record);
      }
    }
    calendarView.setPlanDayList(planDays);
  }

  /**
   * Turns "2020-01-30" into "2020.01.30"; any string that does not split into three parts is
   * returned trimmed, and null becomes "".
   */
  private String formatDate(String date) {
    StringBuilder builder = new StringBuilder();
    String[] tmp = StringUtils.split(date, "-");
    if (tmp != null && tmp.length == 3) {
      builder.append(StringUtils.join(tmp, "."));
    } else {
      builder.append(StringUtils.trimToEmpty(date));
    }
    return builder.toString();
  }

  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

  /**
   * A date that cannot be parsed falls back to the current time instead of failing, so the
   * calendar then centres on today.
   */
  private Date parseDate(String date) {
    Date d;
    try {
      d = dateFormat.parse(date);
    } catch (Exception e) {
      d = new Date();
    }
    return d;
  }

  /**
   * Uses the default time zone and locale, with weeks starting on Sunday.
   */
  private Calendar newCalendar() {
    Calendar calendar = Calendar.getInstance();
    calendar.setFirstDayOfWeek(Calendar.SUNDAY);
    return calendar;
  }

  private static final String EXTRA_USER_PLAN = "user_plan";

  /**
   * The plan is passed as JSON under EXTRA_USER_PLAN, which onCreate reads back with
   * Model.fromJson.
   */
  public static Intent createIntent(Context context, UserPlan userPlan) {
    Intent intent = new Intent(context, PlanDetailActivity.class);
    intent.putExtra(EXTRA_USER_PLAN, Model.toJson(userPlan));
    return intent;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops the arc animation started in onCreate.
    arcView.cancelAnimation();
  }
}
