/*
 * Renders one month as a row of weekday titles above a 6×7 grid of day cells, marks check-in days
 * and today, and reports taps on check-in days. Sizes come from text measurements at construction
 * and are recomputed when a measure pass gives an exact size. After any size, month or check-in
 * change, initCells rebuilds every Cell with a fresh bound rectangle, so drawing and hit testing
 * use the latest layout. Check-ins are keyed by grid position in currentMonthDataArray, and
 * initCells reads that map to choose each cell's type; only check-in cells can be tapped.
 */
package com.solvilix.community.checkin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;

import com.solvilix.community.R;
import com.solvilix.util.CheckinUtils;
import com.solvilix.util.Misc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarView extends View {
    // 月历控件的尺寸值
    private float CELL_TEXT_SIZE;
    private float CELL_PARRDING_VERTICAL;
    private float CELL_PARRDING_HORIZONTAL;
    /**
     * These sizes belong to each CalendarView; its init and each EXACTLY measure pass rewrite
     * them for this view only.
     */
    private int CELL_WIDTH;
    private int CELL_HEIGH;

    private float WEEK_TITLE_TEXT_SIZE;
    private float WEEK_TITLE_PARRDING_VERTICAL;

    private int WEEK_TITLE_WIDTH;
    private int WEEK_TITLE_HEIGH;

    public static final int CURRENT_MONTH = 0;
    public static final int PREVIOUS_MONTH = -1;
    public static final int NEXT_MONTH = 1;

    private MonthDisplayHelper mHelper;

    private Calendar mRightNow = null;
    /**
     * Row-major grid that initCells rebuilds; each cell keeps its own Rect, so positions are fixed
     * when the cell is built, not when it is drawn.
     */
    private Cell[][] mCells = new Cell[6][7]; // 6*7 的日历表
    private OnCheckinCellClickListener mOnCheckinCellClickListener;

    /**
     * Holds only check-in cells; onTouchEvent hit-tests just this list, so today, plain and gray
     * days never reach the listener.
     */
    private ArrayList<CheckinCell> activeCell = new ArrayList<CalendarView.CheckinCell>();

    /**
     * Set on ACTION_DOWN and kept until ACTION_UP or ACTION_CANCEL, so a tap counts only if it
     * ends in the same cell it started in.
     */
    private CheckinCell clickCell;
    // 星期的文本
    private final String[] weekTitle = { "日", "一", "二", "三", "四", "五", "六" };
    private Paint weekTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    private int dxWeekTitle;
    private int dyWeekTitle;
    // 一个二维数组，存放好下月历数字的原始数据
    private _calendar[][] tmpCalendar = new _calendar[6][7];

    private Drawable dashLine = null;

    /**
     * Key is row * 100 + col of the day in the shown grid, so row 2, column 3 gives 203; true
     * draws a star, false a filled circle.
     */
    SparseBooleanArray currentMonthDataArray = new SparseBooleanArray();

    private boolean isSelected = false;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCalendarView();
    }

    /**
     * Starts on the month of the current date. Cell width is the text bounds of "00" plus
     * horizontal padding, so two-digit days fit; height is built the same way. Title columns share
     * the cell width so the titles line up over the grid. The sizes must be set before
     * initWeekTitle and initCells, because both read them.
     */
    private void initCalendarView() {
        mRightNow = Calendar.getInstance();

        // 获取尺寸值
        CELL_TEXT_SIZE = getResources().getDimension(R.dimen.textsize16);
        CELL_PARRDING_VERTICAL = getResources().getDimension(R.dimen.padding15);
        CELL_PARRDING_HORIZONTAL = getResources().getDimension(R.dimen.padding10);

        WEEK_TITLE_TEXT_SIZE = getResources().getDimension(R.dimen.textsize13);
        WEEK_TITLE_PARRDING_VERTICAL = getResources().getDimension(R.dimen.padding5);

        Paint p = new Paint();
        Rect rect = new Rect();

        Rect rect2 = new Rect();

        // 初始化宽度
        p.setTextSize(CELL_TEXT_SIZE);
        String sample = "00";
        p.getTextBounds(sample, 0, sample.length(), rect);
        CELL_WIDTH = rect.width() + (int) CELL_PARRDING_HORIZONTAL;
        CELL_HEIGH = rect.height() + (int) CELL_PARRDING_VERTICAL;

        p.setTextSize(WEEK_TITLE_TEXT_SIZE);
        String sample2 = "日";
        p.getTextBounds(sample2, 0, sample2.length(), rect2);
        WEEK_TITLE_WIDTH = CELL_WIDTH;
        WEEK_TITLE_HEIGH = rect2.height() + (int) WEEK_TITLE_PARRDING_VERTICAL;
        dashLine = this.getResources().getDrawable(R.drawable.dashed_line);

        initWeekTitle();

        // The zero-based month from Calendar.MONTH goes straight in, and weeks start on Sunday to
        // match the order of weekTitle.
        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH), Calendar.SUNDAY);
        initCells();
    }

    /**
     * month is one-based here, so 3 becomes index 2 for the helper. Old check-in keys are cleared
     * before the rebuild, because row and column keys from another month would mark the wrong
     * days.
     */
    public void reInitCalendarView(int year, int month) {
        mHelper = new MonthDisplayHelper(year, month - 1);
        clearCheckin();
        initCells();
        this.invalidate();
    }

    private void initWeekTitle() {
        weekTitlePaint.setTextSize(WEEK_TITLE_TEXT_SIZE);
        // dx is half the text width and dy is half the span between ascent and descent (ascent is
        // negative). Subtracting dx from the centre x and adding dy to the centre y puts the
        // middle of the glyph on the column centre.
        dxWeekTitle = (int) (weekTitlePaint.measureText(String.valueOf(weekTitle[0]))) / 2;
        dyWeekTitle = (int) (-weekTitlePaint.ascent() - weekTitlePaint.descent()) / 2;
        weekTitlePaint.setColor(this.getResources().getColor(R.color.common_text_dark));
    }

    // 初始化月历的格子
    private void initCells() {
        activeCell.clear();
        // 根据月历格式，计算每个格子对应的是哪一个月的日期
        // 并在此基础上生成同等大小的二维数组，放好计算后得出的日历数字
        for (int row = 0; row < tmpCalendar.length; row++) {
            // The seven digits for a row include days that spill in from the neighbouring months.
            int[] days = mHelper.getDigitsForRow(row);
            for (int col = 0; col < days.length; col++) {
                if (mHelper.isWithinCurrentMonth(row, col)) {
                    tmpCalendar[row][col] = new _calendar(days[col], CURRENT_MONTH);
                } else if (row == 0) {
                    tmpCalendar[row][col] = new _calendar(days[col], PREVIOUS_MONTH);
                } else {
                    tmpCalendar[row][col] = new _calendar(days[col], NEXT_MONTH);
                }
            }
        }

        // r starts at the first slot under the title row and moves right by CELL_WIDTH for each
        // column; each cell gets a copy, so later moves leave earlier bounds alone.
        Rect r = new Rect(0, WEEK_TITLE_HEIGH, CELL_WIDTH, WEEK_TITLE_HEIGH + CELL_HEIGH);
        for (int row = 0; row < mCells.length; row++) {
            for (int col = 0; col < mCells[row].length; col++) {
                if (tmpCalendar[row][col].whichMonth == CURRENT_MONTH) { // 日历属于本月
                    // A recorded check-in wins over today, so a checked-in today is drawn as a
                    // check-in cell and can be tapped.
                    if (currentMonthDataArray.indexOfKey((row * 100 + col)) >= 0) {
                        boolean isSpecialDay = currentMonthDataArray.get(row * 100 + col);
                        mCells[row][col] = new CheckinCell(tmpCalendar[row][col].day, new Rect(r), CELL_TEXT_SIZE, isSpecialDay);
                        activeCell.add((CheckinCell) mCells[row][col]);

                    } else if (isToday(mHelper.getYear(), mHelper.getMonth(), tmpCalendar[row][col].day)) {
                        mCells[row][col] = new TodayCell(tmpCalendar[row][col].day, new Rect(r), CELL_TEXT_SIZE);
                    } else {
                        mCells[row][col] = new CommonCell(tmpCalendar[row][col].day, new Rect(r), CELL_TEXT_SIZE);
                    }

                } else if (tmpCalendar[row][col].whichMonth == PREVIOUS_MONTH || tmpCalendar[row][col].whichMonth == NEXT_MONTH) { // 日历不属于本月
                    mCells[row][col] = new GrayCell(tmpCalendar[row][col].day, new Rect(r), CELL_TEXT_SIZE);
                }

                // 每个格子对应的bound 在x轴方向偏移
                r.offset(CELL_WIDTH, 0);
            }
            // After each row, r moves down one cell height and x goes back to column 0; with
            // CELL_WIDTH 100, a row ends with r.left at 700 and is reset to 0..100.
            r.offset(0, CELL_HEIGH);
            // r 在y轴方向偏移
            r.left = 0;
            r.right = CELL_WIDTH;
        }
    }

    /**
     * Reads the system clock on each call, so a rebuild after midnight moves the today marker.
     */
    private boolean isToday(int year, int month, int day) {
        return Calendar.getInstance().get(Calendar.YEAR) == year
                && Calendar.getInstance().get(Calendar.MONTH) == month
                && Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == day;
    }

    protected void drawWeekTitle(Canvas canvas) {
        Rect weekTitleRect = new Rect(0, 0, WEEK_TITLE_WIDTH, WEEK_TITLE_HEIGH);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(String.valueOf(weekTitle[i]), weekTitleRect.centerX() - dxWeekTitle, weekTitleRect.centerY() + dyWeekTitle,
                    weekTitlePaint);
            weekTitleRect.offset(WEEK_TITLE_WIDTH, 0);
        }
        // The divider is one pixel high, sits just under the title row and spans all seven
        // columns; onDraw draws it only after this sets its bounds.
        dashLine.setBounds(0, WEEK_TITLE_HEIGH, WEEK_TITLE_WIDTH * 7, WEEK_TITLE_HEIGH + 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Intrinsic size is 7 columns by 6 rows plus the title row, using the sizes from
        // initCalendarView or from the last exact measure.
        int desiredWidth = CELL_WIDTH * 7;
        int desiredHeight = CELL_HEIGH * 6 + WEEK_TITLE_HEIGH;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        // Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            width = widthSize;
            // An exact width is split into seven equal columns and the remainder is dropped: 725
            // px gives 103 px columns and 4 px left unused at the right.
            CELL_WIDTH = widthSize / 7;
            WEEK_TITLE_WIDTH = widthSize / 7;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            // Be whatever you want
            width = desiredWidth;
        }

        // Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            // Must be this size
            height = heightSize;
            // The title row keeps its height, and the rest is split into six rows; 660 px with a
            // 60 px title gives 100 px rows.
            CELL_HEIGH = (heightSize - WEEK_TITLE_HEIGH) / 6;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            // Be whatever you want
            height = desiredHeight;
        }

        // Cells and title metrics store positions, so they are rebuilt whenever a column or row
        // size may have changed; AT_MOST and UNSPECIFIED keep the intrinsic cell sizes even when
        // the reported size is smaller.
        if (widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
            initWeekTitle();
            initCells();
        }

        // MUST CALL THIS
        setMeasuredDimension(width, height);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWeekTitle(canvas);

        // initCells fills every slot, because every day is tagged as one of the three month
        // values, so no slot is null here.
        for (Cell[] cellsDayOfWeek : mCells) {
            for (Cell cell : cellsDayOfWeek) {
                cell.draw(canvas);
            }
        }

        dashLine.draw(canvas);
    }

    /**
     * Only the day of month of each date is read, so its year and month are not checked against
     * the month shown. Entries are added to the existing map rather than replacing it, and
     * CheckinUtils.isSpecialDay decides between star and circle before the cells are rebuilt.
     */
    public void setCheckinDays(List<CheckinCalendarActivity.CalendarData> checkinDays) {
        for (CheckinCalendarActivity.CalendarData checkinDay : checkinDays) {
            // 使用日期在本月月历中所在的行和列，作为currentMonthDataArray的key
            int row = mHelper.getRowOf(checkinDay.date.get(Calendar.DAY_OF_MONTH));
            int col = mHelper.getColumnOf(checkinDay.date.get(Calendar.DAY_OF_MONTH));
            if (
                (row >= 0 && row < tmpCalendar.length) &&
                    (col >= 0 && row < tmpCalendar[row].length)) {
                if (CheckinUtils.isSpecialDay(checkinDay.checkinDays)) {
                    currentMonthDataArray.put((row * 100 + col), true);
                } else {
                    currentMonthDataArray.put((row * 100 + col), false);
                }
            }
        }
        initCells();
        this.invalidate();
    }


    /**
     * mCells is left as it is; callers rebuild afterwards with initCells, as the month methods do.
     */
    public void clearCheckin() {
        currentMonthDataArray.clear();
        activeCell.clear();
    }

    public int getYear() {
        return mHelper.getYear();
    }

    /**
     * Zero-based, as MonthDisplayHelper keeps it.
     */
    public int getMonth() {
        return mHelper.getMonth();
    }

    /**
     * The helper handles the year rollover; the view then drops the old check-ins and rebuilds,
     * just as reInitCalendarView does.
     */
    public void nextMonth() {
        mHelper.nextMonth();
        clearCheckin();
        initCells();
        this.invalidate();
    }

    public void previousMonth() {
        mHelper.previousMonth();
        clearCheckin();
        initCells();
        this.invalidate();
    }

    public void setOnCheckinCellClickListener(OnCheckinCellClickListener listener) {
        mOnCheckinCellClickListener = listener;
    }

    /**
     * ACTION_DOWN claims the event only over a check-in cell, and returning true there brings the
     * later UP events to this view; a DOWN anywhere else returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (CheckinCell c : activeCell) {
                    if (c.hitTest((int) x, (int) y)) {
                        isSelected = true;
                        clickCell = c;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isSelected = false;
                clickCell = null;
                break;
            case MotionEvent.ACTION_UP:
                // Fires only when the finger lifts inside the cell it pressed and passes that
                // cell's day of month, then resets the selection for the next tap.
                if (isSelected && clickCell != null && clickCell.hitTest((int) x, (int) y)) {
                    mOnCheckinCellClickListener.onCheckinCellClick(clickCell.getDayOfMonth());
                    isSelected = false;
                    clickCell = null;
                    return true;
                }
                break;
            default: break;
        }

        return false;
    }



    private class _calendar {
        private int whichMonth;
        private int day;

        public _calendar(int day, int whichMonth) {
            this.day = day;
            this.whichMonth = whichMonth;
        }

    }

    /**
     * Receives the day of month of the tapped check-in cell.
     */
    interface OnCheckinCellClickListener {
        public void onCheckinCellClick(int date);
    }

    public interface OnCellTouchListener {
        public void onTouch(Cell cell);
    }

    /**
     * Draws today with an outline ring, one third of the cell width in radius, and the number in
     * the same check-in colour.
     */
    private class TodayCell extends Cell {
        private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

        public TodayCell(int dayOfMonth, Rect rect, float size) {
            super(dayOfMonth, rect, size);
            mPaint.setColor(getResources().getColor(R.color.common_checkin_calendar_checkin_bg));

            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(2);
            mBorderPaint.setColor(getResources().getColor(R.color.common_checkin_calendar_checkin_bg));
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawCircle((mBound.left + mBound.right) / 2, (mBound.top + mBound.bottom) / 2, mBound.width() / 3, mBorderPaint);
            super.draw(canvas);
        }
    }

    /**
     * A special day gets a star icon behind its number; any other check-in gets a filled circle
     * with a white number on top.
     */
    private class CheckinCell extends Cell {
        private Paint mHighLigtPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        private boolean isRedCell;
        private Bitmap starBitmap;
        private float starDx;
        private float starDy;
        private float starMarginBottom;
        private int circleRadius;
        private int starRadius;

        public CheckinCell(int dayOfMonth, Rect rect, float textSize, boolean isSpecialDay) {
            super(dayOfMonth, rect, textSize);
            mPaint.setColor(Color.WHITE);
            isRedCell = isSpecialDay;
            if (isRedCell) {
                // For a 100 px cell, starRadius is 40 and the bitmap is requested at 80×80; starDx
                // and starDy centre it, and starMarginBottom lifts it 2 px.
                this.starRadius = (int) (mBound.width() / 2.5);
                this.starMarginBottom = 2;
                this.starBitmap = Misc.drawableToBitmap(getResources().getDrawable(R.drawable.icon_star_little), starRadius * 2, starRadius * 2);
                this.starDx = (mBound.width() - starBitmap.getWidth()) / 2;
                this.starDy = (mBound.height() - starBitmap.getHeight()) / 2;
            } else {
                mHighLigtPaint.setColor(getResources().getColor(R.color.common_checkin_calendar_checkin_bg));
                // The circle radius is a third of the cell width, so a 100 px cell gets a 33 px
                // radius.
                circleRadius = mBound.width() / 3;
            }
        }

        @Override
        public void draw(Canvas canvas) {
            if (isRedCell) {
                canvas.drawBitmap(starBitmap, mBound.left + starDx, mBound.top + starDy - starMarginBottom, new Paint());
            } else {
                canvas.drawCircle((mBound.left + mBound.right) / 2, (mBound.top + mBound.bottom) / 2, circleRadius, mHighLigtPaint);
            }
            // The number is drawn after the background so it shows on top.
            super.draw(canvas);
        }

    }

    // 属于本月，但未打卡的日历
    private class CommonCell extends Cell {
        /**
         * A current-month day with no check-in that is not today.
         */
        public CommonCell(int dayOfMonth, Rect rect, float size) {
            super(dayOfMonth, rect, size);
            mPaint.setColor(getResources().getColor(R.color.common_text_dark));
        }
    }

    // 灰掉的日历，不属于本月
    private class GrayCell extends Cell {

        /**
         * A day from the previous or next month shown to fill the grid.
         */
        public GrayCell(int dayOfMonth, Rect rect, float size) {
            super(dayOfMonth, rect, size);
            mPaint.setColor(getResources().getColor(R.color.common_checkin_calendar_grap_text));
        }
    }
}
