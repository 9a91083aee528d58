/*
 * Shows a joined plan's progress. bindPlan stores the UserPlan and fills the title, the arc of
 * checked days against the period, the date range text and the calendar, then makes the root
 * visible. The calendar marks come from loadMonthPlanDays, which walks the plan day by day from
 * the join date and keeps the days that fall in the shown month. The arrow clicks move the
 * calendar one month and rerun that method, so bindPlan must have set userPlan before an arrow is
 * used. Exit posts a PositionEvent, and the history link opens HistoryPlanActivity.
 */
package com.solvilix.biz.plan.view;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.api.plan.model.UserPlan;
import com.solvilix.biz.common.DateRecord;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.util.SpanBuilder;
import com.solvilix.biz.misc.event.PositionEvent;
import com.solvilix.biz.plan.R;
import com.solvilix.biz.plan.PlanUtils;
import com.solvilix.biz.plan.activity.HistoryPlanActivity;
import com.solvilix.biz.plan.common.AppPlanInfo;
import com.solvilix.biz.plan.cview.PlanCheckinArcView;
import com.solvilix.biz.plan.cview.calendar.CalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class PlanCheckinView implements View.OnClickListener {

    private Activity activity;
    private View rootView;

    private TextView planTitle;
    private TextView planTimeText;
    private TextView historyButton;

    private PlanCheckinArcView arcView;

    private CalendarView calendarView;

    private TextView yearText;
    private TextView monthText;

    /**
     * A fixed Locale.US keeps parsing of plan dates independent of the device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * 绿色颜色
     */
    private int greenColor;
    /**
     * Set by bindPlan; loadMonthPlanDays reads its join date, period and validDates.
     */
    private UserPlan userPlan;
    /**
     * One list reused for the shown month; it is cleared on every load and then handed to the
     * calendar.
     */
    private List<DateRecord> planDays = new ArrayList<DateRecord>();

    public PlanCheckinView(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;

        planTitle = (TextView) rootView.findViewById(R.id.plan_title);
        planTimeText = (TextView) rootView.findViewById(R.id.tv_plan_time);
        arcView = (PlanCheckinArcView) rootView.findViewById(R.id.arc_view);
        historyButton = (TextView) rootView.findViewById(R.id.tv_plan_history);
        historyButton.setOnClickListener(this);
        TextView exitText = (TextView) rootView.findViewById(R.id.plan_exit);
        exitText.setOnClickListener(this);

        calendarView = (CalendarView) rootView.findViewById(R.id.calendar);

        yearText = (TextView) rootView.findViewById(R.id.year_center);
        monthText = (TextView) rootView.findViewById(R.id.month_center);

        ImageView arrowLeft = (ImageView) rootView.findViewById(R.id.arrow_left);
        ImageView arrowRight = (ImageView) rootView.findViewById(R.id.arrow_right);

        arrowLeft.setOnClickListener(this);
        arrowRight.setOnClickListener(this);

        // Resolved once, so every colored span in bindPlan reuses it.
        greenColor = getActivity().getResources().getColor(R.color.color_298_green_186_green);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.arrow_right) {
            showNextMonth();
        } else if (id == R.id.arrow_left) {
            showPrevMonth();
        } else if (id == R.id.plan_exit) {
            exitPlan();
        } else if (id == R.id.tv_plan_history) {
            openHistory();
        }
    }

    /**
     * Moves the calendar back one month, then rebuilds the marks and the year and month labels
     * from the calendar's new position.
     */
    private void showPrevMonth() {
        calendarView.previousMonth();
        loadMonthPlanDays(calendarView.getYear(), calendarView.getMonth() + 1);
        yearText.setText(String.format("", calendarView.getYear()));
        monthText.setText(String.format("", calendarView.getMonth() + 1));
    }

    private void showNextMonth() {
        calendarView.nextMonth();
        loadMonthPlanDays(calendarView.getYear(), calendarView.getMonth() + 1);
        yearText.setText(String.format("", calendarView.getYear()));
        monthText.setText(String.format("", calendarView.getMonth() + 1));
    }

    private void exitPlan() {
        EventBusHelper.post(new PositionEvent(PositionEvent.TYPE_FIRST));
    }

    private void openHistory() {
        getActivity().startActivity(HistoryPlanActivity.createIntent(getActivity()));
    }


    /**
     * Rebuilds planDays for one year and 1-based month by stepping through every day of the plan
     * period.
     */
    private void loadMonthPlanDays(int year, int month) {

        planDays.clear();

        long time = 0;

        // Requires userPlan, which bindPlan sets.
        String date = userPlan.dateJoined;

        Calendar c = createCalendar();
        // An unparsable join date falls back to the current date through parseDate.
        c.setTime(parseDate(date));

        //为格子填数据
        Calendar beforeC = c;
        // beforeC is the same object as c. Moving it back one day lets the first pass of the loop
        // step forward onto the join date itself.
        beforeC.set(Calendar.DAY_OF_MONTH, beforeC.get(Calendar.DAY_OF_MONTH) - 1);
        // Kept as text so each pass can reparse it; this formatter uses the default locale, unlike
        // dateFormat.
        date = new SimpleDateFormat("yyyy-MM-dd").format(beforeC.getTime());

        //逐日遍历计划周期
        for (int j = 0; j < userPlan.plan.period; j++) {
            Calendar currentC = createCalendar();
            currentC.setTime(parseDate(date));
            // Past the end of a month this rolls into the next month, because Calendar is lenient
            // by default.
            currentC.set(Calendar.DAY_OF_MONTH, currentC.get(Calendar.DAY_OF_MONTH) + 1);
            date = new SimpleDateFormat("yyyy-MM-dd").format(currentC.getTime());

            // Calendar.MONTH is zero-based, hence the +1 to compare it with the 1-based month
            // argument.
            if (currentC.get(Calendar.YEAR) == year && currentC.get(Calendar.MONTH) + 1 == month) {
                DateRecord r = new DateRecord();
                // time numbers the kept days from 0 within this month only, not across the whole
                // plan.
                r.time = time++;

                // The first validDates.size() plan days get count 2 and the rest get 3, so the
                // marking depends on how many valid dates there are, not on which dates they are.
                if (j < userPlan.validDates.size()) {
                    r.count = 2;
                } else {
                    r.count = 3;
                }

                // A fresh Calendar is created on each pass, so every record keeps its own date.
                r.date = currentC;
                planDays.add(r);
            }
        }

        //设置计划在日历中的显示
        calendarView.setPlanDayList(planDays);
    }

    /**
     * Does nothing if the activity is null or finishing. isHistoryCompleted only decides whether
     * the history link shows.
     */
    public void bindPlan(UserPlan userPlan, boolean isHistoryCompleted) {

        if (!isActivityAlive())
            return;

        this.userPlan = userPlan;

        AppPlanInfo planInfo = PlanUtils.getPlanInfo(getActivity());

        planTitle.setText(String.format("", userPlan.plan.period, planInfo.title));

        // 显示计划中心打卡图

        arcView.setAllDays(userPlan.plan.period);
        // validDays also serves below as the checked count, and period minus validDays gives the
        // remaining count.
        arcView.setCheckedDays(userPlan.validDays);

        // 启动动画的动画刷新
        arcView.startAnimation();

        // The joined and expiry dates are converted to dotted form, followed by the checked count
        // and the remaining count, with greenColor applied through SpanBuilder.
        SpannableStringBuilder builder = new SpanBuilder(formatDate(userPlan.dateJoined) + " - " + formatDate(userPlan.dateExpired))
                .setColor(greenColor)
                .appendText("").appendText(String.valueOf(userPlan.validDays)).setColor(greenColor).appendText("").appendText(String.valueOf(userPlan.plan.period - userPlan.validDays)).setColor(greenColor)
                .appendText("")
                .build();

        planTimeText.setText(builder);

        // The calendar opens on the join month; loadMonthPlanDays runs before setYearMonth, with
        // the same year and 1-based month.
        Calendar calendar = createCalendar();
        calendar.setTime(parseDate(this.userPlan.dateJoined));

        loadMonthPlanDays(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        yearText.setText(String.format("", calendar.get(Calendar.YEAR)));
        monthText.setText(String.format("", calendar.get(Calendar.MONTH) + 1));

        //重新初始化日历控件
        calendarView.setYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);


        if (isHistoryCompleted) {
            historyButton.setVisibility(View.VISIBLE);
        } else {
            historyButton.setVisibility(View.GONE);
        }

        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Turns a dash-separated date into dot-separated form, so yyyy-MM-dd becomes yyyy.MM.dd. Input
     * without exactly three parts is returned trimmed, and null gives an empty string.
     */
    private String formatDate(String date) {

        StringBuilder builder = new StringBuilder();

        String[] array = StringUtils.split(date, "-");

        if (array != null && array.length == 3) {
            builder.append(StringUtils.join(array, "."));
        } else {
            builder.append(StringUtils.trimToEmpty(date));
        }

        return builder.toString();
    }

    /**
     * Returns the current time when the text is null or can't be parsed, so callers never get null
     * but may show today's date instead.
     */
    private Date parseDate(String date) {
        Date d;
        try {
            d = dateFormat.parse(date);
        } catch (Exception ex) {
            d = new Date();
        }

        return d;
    }

    /**
     * Uses Sunday as the first day of the week; the other fields follow the default time zone and
     * locale.
     */
    private Calendar createCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        return calendar;
    }


    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Checked before binding, so the views of a finishing activity are not filled.
     */
    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    private Activity getActivity() {
        return activity;
    }

}
