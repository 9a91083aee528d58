/*
 * Draws a month calendar: a row of seven weekday titles above six rows of seven day cells, each
 * cell drawn by a Cell subclass chosen from a map of check-in states. initCells rebuilds the whole
 * grid from the MonthDisplayHelper and that map. Each public mutator (month stepping, a new
 * helper, a new map) calls it and then invalidates. Sizes come from dimension resources at
 * construction; an exact measure replaces them and rebuilds the cells so their rectangles match.
 * onDraw paints the titles, each non-null cell, and then a divider drawable whose bounds
 * drawWeekTitle sets.
 */
package com.solvilix.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.View;

import com.solvilix.reader.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PlanCalendarView extends View {
    /**
     * These sizes belong to each instance. Each init or exact measure overwrites them for this
     * view only.
     */
    private int CELL_WIDTH;
    private int CELL_HEIGH;
    
    private float CELL_TEXT_SIZE;
    private float CELL_PARRDING_VERTICAL;
    private float CELL_PARRDING_HORIZONTAL;
    
    private int PADDING_TOP;
    
    public static final int PREVIOUS_MONTH = -1;
    public static final int CURRENT_MONTH = 0;
    public static final int NEXT_MONTH = 1;
    
    private int WEEK_TITLE_WIDTH;
    private int WEEK_TITLE_HEIGH;
    
    private float WEEK_TITLE_PARRDING_VERTICAL;
    private float WEEK_TITLE_TEXT_SIZE;
    
    private Calendar mRightNow = null;
    private Cell[][] mCells = new Cell[6][7];
    private MonthDisplayHelper mHelper;
    /**
     * Keys concatenate the helper's year, zero-based month and day with no separator, as built in
     * initCells; year 2024, month index 2, day 5 gives "202425". Values 0, 1 and 2 select the
     * check-in cell styles.
     */
    private Map<String, Integer> checkinStatsMap = new HashMap<String, Integer>();
    /**
     * Set only by nextMonth; while it is true, unmarked current-month days all use CommonCell
     * instead of the gray style.
     */
    private boolean isNextMonth = false;
    
    private final String[] weekTitle = { "日", "一", "二", "三", "四", "五", "六" };
    private Paint weekTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    private int dxWeekTitle;
    private int dyWeekTitle;
    
    /**
     * Scratch grid of day numbers tagged previous, current or next month, refilled by each
     * initCells before any cell is built.
     */
    private CalendarDay[][] tmpCalendar = new CalendarDay[6][7];
    
    private Drawable dashLine = null;
    
    public PlanCalendarView(final Context context) {
        this(context, null);
    }
        
    public PlanCalendarView(final Context context, final AttributeSet paramAttributeSet) {
        this(context, paramAttributeSet, 0);
    }

    public PlanCalendarView(final Context context, final AttributeSet attrs, final int defStyle) {
    	super(context, attrs, defStyle);
        initCalendarView();
    }

    /**
     * Sizes a cell as the bounds of "00" at the cell text size plus padding, and sizes the title
     * height from "Mon" in the same way. It must finish before initCells, which places cells using
     * these sizes. The helper starts at the current year and month, using the default calendar's
     * first weekday.
     */
    private void initCalendarView() {
        mRightNow = Calendar.getInstance();
        
        CELL_TEXT_SIZE = getResources().getDimension(R.dimen.textsize16);
        CELL_PARRDING_VERTICAL = getResources().getDimension(R.dimen.padding15);
        CELL_PARRDING_HORIZONTAL = getResources().getDimension(R.dimen.padding10);
        
        WEEK_TITLE_TEXT_SIZE = getResources().getDimension(R.dimen.textsize14);
        WEEK_TITLE_PARRDING_VERTICAL = getResources().getDimension(R.dimen.padding5);
        PADDING_TOP = (int)getResources().getDimension(R.dimen.padding10);
        
        Paint tmpPaint = new Paint();
        Rect cellTextBound = new Rect();
        Rect weekTextBound = new Rect();
        
        tmpPaint.setTextSize(CELL_TEXT_SIZE);
        String str = "00";
        tmpPaint.getTextBounds(str, 0, str.length(), cellTextBound);
        CELL_WIDTH = cellTextBound.width() + (int)CELL_PARRDING_HORIZONTAL;
        CELL_HEIGH = cellTextBound.height() + (int)CELL_PARRDING_VERTICAL;
        
        tmpPaint.setTextSize(WEEK_TITLE_TEXT_SIZE);
        str = "Mon";
        tmpPaint.getTextBounds(str, 0, str.length(), weekTextBound);
        WEEK_TITLE_WIDTH = CELL_WIDTH;
        WEEK_TITLE_HEIGH = weekTextBound.height() + (int)WEEK_TITLE_PARRDING_VERTICAL;

        dashLine = getResources().getDrawable(R.drawable.line_gray);
        initWeekTitle();
        
        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH), mRightNow.getFirstDayOfWeek());
        initCells();
    }
    
    private void initWeekTitle() {
        weekTitlePaint.setTextSize(WEEK_TITLE_TEXT_SIZE);
        // dx is half the width of the first title, used to centre every title as if all were that
        // wide. dy is (ascent magnitude minus descent)/2, which centres the text vertically on the
        // slot centre.
        dxWeekTitle = ((int) weekTitlePaint.measureText(String.valueOf(weekTitle[0]))) / 2;
        dyWeekTitle = (int) (-weekTitlePaint.ascent() - weekTitlePaint.descent()) / 2;
        
        weekTitlePaint.setColor(getResources().getColor(R.color.common_checkin_calendar_grap_text));
    }
    
    /**
     * Works in two passes. First, each of the 42 slots is tagged with its day and month (outside
     * days in row 0 are previous, in later rows next). Then one Cell is built per slot at its grid
     * rectangle, below the title row and top padding.
     */
    private void initCells() {
        int[] daysInWeek;
        for (int i = 0; i < tmpCalendar.length; i++) {
            daysInWeek = mHelper.getDigitsForRow(i);
            for (int j = 0; j < daysInWeek.length; j++) {
                if (mHelper.isWithinCurrentMonth(i, j)) {
                    tmpCalendar[i][j] = new CalendarDay(daysInWeek[j], CURRENT_MONTH);
                }else if (i == 0) {
                    tmpCalendar[i][j] = new CalendarDay(daysInWeek[j], PREVIOUS_MONTH);
                }else {
                    tmpCalendar[i][j] = new CalendarDay(daysInWeek[j], NEXT_MONTH);
                }
            }
        }
        
        Rect bound = new Rect(0, WEEK_TITLE_HEIGH + PADDING_TOP, CELL_WIDTH, WEEK_TITLE_HEIGH+ CELL_HEIGH + PADDING_TOP);
        String key;
        // Stays true until the first day found in the map. Unmarked days before that day are gray,
        // and those after it are plain. With a mark only on the 10th, days 1 to 9 are gray and
        // unmarked later days use CommonCell.
        boolean isBeforeChecked = true;
        for (int i = 0; i < mCells.length; i++) {
            for (int j = 0; j < mCells[i].length; j++) {
                if (tmpCalendar[i][j].whichMonth == CURRENT_MONTH) {
                    key = ""+mHelper.getYear() + mHelper.getMonth() + tmpCalendar[i][j].day;
                    if (checkinStatsMap.containsKey(key)) {
                        isBeforeChecked = false;
                        // A value outside 0 to 2 hits default and leaves whatever Cell the slot
                        // already held; on a first build that slot is null.
                        switch (checkinStatsMap.get(key)) {
                        case 0:
                            mCells[i][j] = new CheckinCell(tmpCalendar[i][j].day, new Rect(bound), CELL_TEXT_SIZE);
                            break;
                        case 1:
                            mCells[i][j] = new UnCheckinCell(tmpCalendar[i][j].day, new Rect(bound), CELL_TEXT_SIZE);
                            break;
                        case 2:
                            mCells[i][j] = new ToCheckinCell(tmpCalendar[i][j].day, new Rect(bound), CELL_TEXT_SIZE);
                            break;
                        default:
                            break;
                        }
                    } else {
                        if (!isBeforeChecked || isNextMonth) {
                            mCells[i][j] = new CommonCell(tmpCalendar[i][j].day, new Rect(bound), CELL_TEXT_SIZE);
                        }else {
                            mCells[i][j] = new GrayCommonCell(tmpCalendar[i][j].day, new Rect(bound), CELL_TEXT_SIZE);
                        }
                    }
                } else {
                    // Days of neighbouring months get BlankCell, which draws nothing, so only the
                    // current month's numbers appear.
                    mCells[i][j] = new BlankCell(tmpCalendar[i][j].day, new Rect(bound), CELL_TEXT_SIZE);
                }
                // The rectangle moves right one cell per column, then down one row and back to the
                // left edge; each cell receives its own copy through new Rect(bound).
                bound.offset(CELL_WIDTH, 0);
            }
            bound.offset(0, CELL_HEIGH);
            bound.left = 0;
            bound.right = CELL_WIDTH;
        }
    }

    /**
     * Draws the seven titles left to right, each centred in a WEEK_TITLE_WIDTH slot. It also sets
     * the divider's bounds: a 2-pixel strip at the top of the view, running from 8 pixels left of
     * dx to the grid width minus dx. onDraw draws the divider after calling this.
     */
    protected void drawWeekTitle(Canvas canvas) {
        Rect weekTitleBound = new Rect(0, PADDING_TOP, WEEK_TITLE_WIDTH, WEEK_TITLE_HEIGH+PADDING_TOP);
        for (int j = 0; j < 7; j++) {
            canvas.drawText(String.valueOf(weekTitle[j]),
                    weekTitleBound.centerX() - dxWeekTitle,
                    weekTitleBound.centerY() + dyWeekTitle,
                    weekTitlePaint);
            weekTitleBound.offset(WEEK_TITLE_WIDTH, 0);
        }
        dashLine.setBounds(dxWeekTitle-8, 0, WEEK_TITLE_WIDTH*7-dxWeekTitle, 2);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Natural size is seven cell widths by six cell rows, plus the title row and top padding.
        int desiredWidth = CELL_WIDTH*7;
        int desiredHeight = CELL_HEIGH*6+WEEK_TITLE_HEIGH+PADDING_TOP;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
            // An exact width is split into seven equal columns that replace the text-based widths;
            // 1000 pixels gives 142 per column, leaving 6 unused at the right.
            CELL_WIDTH = widthSize/7;
            WEEK_TITLE_WIDTH = widthSize/7;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
            // An exact height, minus the top padding and title row, is split into six equal rows.
            CELL_HEIGH = (heightSize-WEEK_TITLE_HEIGH-PADDING_TOP)/6;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }

        // Only an exact dimension changes cell sizes, so only then are title metrics and cell
        // rectangles rebuilt; AT_MOST clips the view without shrinking the cells.
        if (widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
            initWeekTitle();
            initCells();
        }
        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }
    
    /**
     * Cells are drawn in row order, and null slots are skipped. The divider is painted last, on
     * top, with the bounds drawWeekTitle just set.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        drawWeekTitle(canvas);
        for (final Cell[] arrayOfView : mCells) {
            for (final Cell v : arrayOfView) {
                if (v != null) {
                    v.draw(canvas);
                }
            }
        }
        dashLine.draw(canvas);
    }

    /**
     * A null map leaves the grid untouched, but isNextMonth is still cleared. The map is stored by
     * reference, so later changes to it appear at the next initCells.
     */
    public void setCheckinStatsMap(Map<String, Integer> checkinStats) {
        isNextMonth = false;
        if(checkinStats != null) {
            this.checkinStatsMap = checkinStats;
            initCells();
            invalidate();
        }
    }
    
    /**
     * Day number plus a PREVIOUS_MONTH, CURRENT_MONTH or NEXT_MONTH tag for one grid slot.
     */
    private class CalendarDay {
        private int day;
        private int whichMonth;

        public CalendarDay(final int day, final int whichMonth) {
            this.day = day;
            this.whichMonth = whichMonth;
        }
    }
    
    private class BlankCell extends Cell {
        public BlankCell(final int dayOfMon, final Rect rect, final float textSize) {
            super(dayOfMon, rect, textSize);
        }

        @Override
        protected void draw(final Canvas canvas) {
        }
    }
    
    /**
     * Map value 0: white text on a filled highlight in the check-in background colour.
     */
    private class CheckinCell extends Cell {
        public CheckinCell(final int dayOfMon, final Rect rect, final float s) {
            super(dayOfMon, rect, s, true);

            mPaint.setColor(Color.WHITE);

            mHighLigtPaint.setStyle(Paint.Style.FILL);
            mHighLigtPaint.setColor(getResources().getColor(R.color.common_checkin_calendar_checkin_bg));
        }
    }
    
    /**
     * Map value 1: white text on a filled red highlight.
     */
    private class UnCheckinCell extends Cell {
        public UnCheckinCell(final int dayOfMon, final Rect rect, final float textSize) {
            super(dayOfMon, rect, textSize, true);
            
            mPaint.setColor(Color.WHITE);
            mHighLigtPaint.setStyle(Paint.Style.FILL);
            mHighLigtPaint.setColor(getResources().getColor(R.color.sr_red_bg));
        }
    }
    
    /**
     * Map value 2: green text inside a green 2-pixel outline.
     */
    private class ToCheckinCell extends Cell {
        public ToCheckinCell(final int dayOfMon, final Rect rect, final float s) {
            super(dayOfMon, rect, s, true);
            mPaint.setColor(getResources().getColor(R.color.common_green));
            
            mHighLigtPaint.setAntiAlias(true);
            mHighLigtPaint.setColor(getResources().getColor(R.color.common_green));
            mHighLigtPaint.setStyle(Paint.Style.STROKE);
            mHighLigtPaint.setStrokeWidth(2.0f);
        }
    }
    
    /**
     * Unmarked current-month day after the first mark, or any unmarked day after nextMonth.
     */
    private class CommonCell extends Cell {

        public CommonCell(final int dayOfMon, final Rect rect, final float s) {
            super(dayOfMon, rect, s);

            mPaint.setColor(getResources().getColor(R.color.sr_text_gray));
        }
    }

    /**
     * Unmarked current-month day before the first marked day, shown in the title's gray.
     */
    private class GrayCommonCell extends Cell {

        public GrayCommonCell(final int dayOfMon, final Rect rect, final float s) {
            super(dayOfMon, rect, s);

            mPaint.setColor(getResources().getColor(R.color.common_checkin_calendar_grap_text));
        }
    }

    public interface OnCellTouchListener {
        public abstract void onTouch(final Cell cell);
    }

    /**
     * Advances the helper and marks forward navigation, so unmarked days render plain;
     * previousMonth and setMonthDisplayHelper clear the flag.
     */
    public void nextMonth() {
        isNextMonth = true;
        mHelper.nextMonth();
        initCells();
        invalidate();
    }
    
    public void previousMonth() {
        isNextMonth = false;
        mHelper.previousMonth();
        initCells();
        invalidate();
    }

    /**
     * Keeps the given helper by reference, so later month stepping moves that same object.
     */
    public void setMonthDisplayHelper(MonthDisplayHelper mHelper) {
        isNextMonth = false;
        this.mHelper = mHelper;
        initCells();
        invalidate();
    }
    
    public int getYear() {
        return mHelper.getYear();
    }
    
    /**
     * Zero-based month as the helper returns it, matching the month part of the map keys.
     */
    public int getMonth() {
        return mHelper.getMonth();
    }
}
