/*
 * Draws a seven-column grid by hand: a row of weekday headers, then each day of the held month in
 * its cell, with a filled circle behind a day that has a plan record. The held month is one
 * Calendar pinned to day 1, changed only by setYearMonth, previousMonth and nextMonth, and each of
 * them redraws. Plan records live in a private list that setPlanDayList replaces. On each draw
 * every day searches that list for a record with the same year, month and day, so records from
 * other months are ignored.
 */
package com.solvilix.biz.plan.cview.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.solvilix.biz.common.DateRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month of a plan: a grid of the month's days, weeks starting on Sunday, where each plan day is
 * marked by its record's count: 2 checked in (green), 3 not checked in (grey), 4 the day the plan
 * failed (red). The month shown is set with setYearMonth and moved with previousMonth/nextMonth;
 * the plan days are handed in with setPlanDayList, which the caller refills for each month.
 */
public class CalendarView extends View {

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * One header row plus six week rows, which fits a month that spans six weeks; a 31-day month
     * starting on Friday takes cells 5 to 35, that is week rows 0 to 5.
     */
    private static final int ROWS = 7;

    /**
     * Always day 1 of the shown month, so DAY_OF_WEEK in onDraw gives the first day's column, and
     * adding months never clamps the day of the month.
     */
    private final Calendar month = Calendar.getInstance();
    private final List<DateRecord> planDays = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Pins day 1 from the start; apart from the day, the month held is the current one.
        month.set(Calendar.DAY_OF_MONTH, 1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                getResources().getDisplayMetrics()));
        markPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * month is 1 to 12.
     */
    public void setYearMonth(int year, int month) {
        // Calendar months are zero-based, so a March passed as 3 is stored as 2.
        this.month.set(year, month - 1, 1);
        invalidate();
    }

    public void previousMonth() {
        month.add(Calendar.MONTH, -1);
        invalidate();
    }

    public void nextMonth() {
        month.add(Calendar.MONTH, 1);
        invalidate();
    }

    public int getYear() {
        return month.get(Calendar.YEAR);
    }

    /**
     * The month shown, 0 to 11 like Calendar.MONTH.
     */
    public int getMonth() {
        return month.get(Calendar.MONTH);
    }

    public void setPlanDayList(List<DateRecord> days) {
        planDays.clear();
        if (days != null) {
            planDays.addAll(days);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact height, the cells are square: a width of 700 px gives 100 px cells and
        // 700 px for seven rows. Dividing first drops the remainder, so a width of 705 px also
        // gives 100 * 7 = 700.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width / 7 * ROWS;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) ROWS;
        // Circles span 80% of the smaller cell side, so marks in neighbouring cells don't touch.
        float radius = Math.min(cellWidth, cellHeight) * 0.4f;
        // ascent is negative, so this is the offset from the baseline to the middle of the text;
        // subtracting it centres each label vertically on its point.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;

        textPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_DAYS[i], cellWidth * (i + 0.5f), cellHeight / 2 - textOffset, textPaint);
        }

        // Column of day 1, from 0 for Sunday to 6 for Saturday; a month starting on Wednesday
        // gives 4 - 1 = 3.
        int firstColumn = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            // Cells count from the first column of the first week row: with firstColumn 3, day 10
            // is cell 12, drawn in column 5 of week row 1, which is grid row 2 after the header.
            int cell = firstColumn + day - 1;
            float cx = cellWidth * (cell % 7 + 0.5f);
            float cy = cellHeight * (cell / 7 + 1.5f);
            DateRecord record = recordOf(day);
            if (record != null) {
                markPaint.setColor(colorOf(record.count));
                canvas.drawCircle(cx, cy, radius, markPaint);
                // Count 3 falls to colorOf's default fill, so its number stays dark; the other
                // marks get white numbers.
                textPaint.setColor(record.count == 3 ? Color.DKGRAY : Color.WHITE);
            } else {
                textPaint.setColor(Color.DKGRAY);
            }
            canvas.drawText(String.valueOf(day), cx, cy - textOffset, textPaint);
        }
    }

    /**
     * A linear search over every record for every day, so when the list holds duplicates the first
     * record for a date wins; a record with a null date is skipped.
     */
    private DateRecord recordOf(int day) {
        for (DateRecord record : planDays) {
            Calendar c = record.date;
            if (c != null && c.get(Calendar.YEAR) == getYear() && c.get(Calendar.MONTH) == getMonth()
                    && c.get(Calendar.DAY_OF_MONTH) == day) {
                return record;
            }
        }
        return null;
    }

    /**
     * Any count other than 2 or 4, including 3 and unknown values, gets the default fill.
     */
    private static int colorOf(int count) {
        switch (count) {
            case 2:
                return Color.parseColor("#43A047");
            case 4:
                return Color.parseColor("#E53935");
            default:
                return Color.parseColor("#E0E0E0");
        }
    }
}
