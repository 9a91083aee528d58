/*
 * Draws a seven-column line or column chart from a ChartModel and shows a value bubble when a data
 * point is tapped. Callers set the model and chart type first. An exact measure pass then records
 * the size and rebuilds all geometry, labels, points, paths and bars, and onDraw only paints them.
 * On ACTION_DOWN, a touch inside a point's zone makes showHint add a HintView to the window's root
 * FrameLayout above or below that point. The current bubble, its root and the force-hide flag are
 * static, so every ChartView in the process shares them.
 */
package com.solvilix.stats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solvilix.R;
import com.solvilix.stats.ChartModel.ChartData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 统计页面图表
 */
public class ChartView extends View {

    /** 线状图表  */
    public static final int TYPE_LINE = 0x01;
    /** 柱状图表  */
    public static final int TYPE_COLUMNAR = 0x02;

    /**
     * Shared by all instances: the bubble currently attached and the root FrameLayout it was added
     * to, read by hideHint, forceHidingHint and onDetachedFromWindow.
     */
    public static HintView hintView;
    public static FrameLayout rootView;
    /** 日期格式 */
    private SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Dates arrive as yyyy-MM-dd and are shown as a three-letter month and two-digit day;
     * Locale.US keeps the month names the same whatever the device language.
     */
    private SimpleDateFormat output = new SimpleDateFormat("MMM dd", Locale.US);
    /**
     * Set by showHintPoint and cleared by hideHintPoint; drawLine paints the selected-point dot
     * only while this is true and isForceHidePoint is false.
     */
    private boolean isDrawPoint = false;
    /** 画笔  */
    private Paint paintLine, paintBlank, paintCircle, paintFill, paintLearned, paintToday;
    /**
     * paintLine 画折线集合路径
     * paintBlank 画端点圆圈，白色填充
     * paintCircle 画端点圆圈，绿色填充
     * paintFill 填充底色
     */
    /** 折线路径、填充路径  */
    private Path pathDots, pathFill;
    /**
     * Half the bar width in pixels: each bar spans from x minus this to x plus this around its
     * column centre.
     */
    private int radiusColumnar;
    /** 柱状集合路径  */
    private ArrayList<RectF>  todayRects, learnedRects;
    /**
     * todayRect 先画灰色背景-待学习
     * learnedRect 再画绿色填充-已学习
     */
    /** 触摸监听半径  */
    private float radiusRedrawing;
    /** 强制隐藏选中的端点  */
    public static boolean isForceHidePoint = false;
    /** View 高度、宽度  */
    private float viewHeight;
    private float viewWidth;
    /** X轴开始坐标、结束坐标  */
    private float xLineStart, xLineEnd;
    /** Y轴开始坐标、结束坐标  */
    private float yLineStart, yLineEnd;
    /** X轴刻度起始坐标、刻度间距  */
    private float abscissaStart, abscissaSpacing;
    /** Y轴刻度起始坐标、刻度间距  */
    private float ordinateStart, ordinateSpacing;
    /** X轴横线宽度、 Y轴竖线高度  */
    private static float HORIZONTAL_LINE_WIDTH, VERTICAL_LINE_HEIGHT;
    /** X轴刻度值显示区域 高度 、 Y轴刻度值显示区域 宽度 、 正常边距 逻辑相关 */
    private static float ABSCISSA_VALUE_HEIGHT, ORDINATE_VALUE_WIDTH, NORMAL_MARGIN;
    /** 刻度值 字体大小 */
    private static float VALUE_TEXTSIZE;
    /** 界面分成几份 */
    private static int HORIZONTAL_LINE_BREAKING = 7, VERTICAL_LINE_BREAKING = 7;

    private Context mContext;
    private ChartModel chartModel;
    private int type;
    /**
     * The point whose bubble is shown; a fresh Point at (0, 0) means nothing is selected.
     */
    private Point nowPoint;
    /**
     * Keyed by identity, so only the exact instances stored in points find their ChartData.
     */
    private HashMap<Point, ChartData> pointsMap;
    private List<Point> points;
    /**
     * Per-column strings built by initCoordinate: date labels, tick labels from the bottom row up,
     * the values in column order and, for column charts, the target values.
     */
    private ArrayList<String> abscissaValues, ordinateValues, valuesViaAbscissaValues, valuesViaAbscissaValuesFill;
    private Paint coordinatePaint;
    
    /**
     * All three constructors allocate the same empty collections and paints and read no
     * attributes; nothing is computed until an exact measure pass, so setChartModel and setType
     * must be called before then.
     */
    public ChartView(Context context) {
        super(context);
        mContext = context;
        nowPoint = new Point();
        pointsMap = new HashMap<Point, ChartData>();
        points = new ArrayList<Point>();
        abscissaValues = new ArrayList<String>();
        ordinateValues = new ArrayList<String>();
        valuesViaAbscissaValues = new ArrayList<String>();
        valuesViaAbscissaValuesFill = new ArrayList<String>();
        paintLine = new Paint();
        paintBlank = new Paint();
        paintCircle = new Paint();
        paintFill = new Paint();
        paintLearned = new Paint();
        paintToday = new Paint();
        coordinatePaint = new Paint();
        todayRects = new ArrayList<RectF>();
        learnedRects = new ArrayList<RectF>(); 
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        nowPoint = new Point();
        pointsMap = new HashMap<Point, ChartData>();
        points = new ArrayList<Point>();
        abscissaValues = new ArrayList<String>();
        ordinateValues = new ArrayList<String>();
        valuesViaAbscissaValues = new ArrayList<String>();
        valuesViaAbscissaValuesFill = new ArrayList<String>();
        paintLine = new Paint();
        paintBlank = new Paint();
        paintCircle = new Paint();
        paintFill = new Paint();
        paintLearned = new Paint();
        paintToday = new Paint();
        coordinatePaint = new Paint();
        todayRects = new ArrayList<RectF>();
        learnedRects = new ArrayList<RectF>();
    }
    
    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        nowPoint = new Point();
        pointsMap = new HashMap<Point, ChartData>();
        points = new ArrayList<Point>();
        abscissaValues = new ArrayList<String>();
        ordinateValues = new ArrayList<String>();
        valuesViaAbscissaValues = new ArrayList<String>();
        valuesViaAbscissaValuesFill = new ArrayList<String>();
        paintLine = new Paint();
        paintBlank = new Paint();
        paintCircle = new Paint();
        paintFill = new Paint();
        paintLearned = new Paint();
        paintToday = new Paint();
        coordinatePaint = new Paint();
        todayRects = new ArrayList<RectF>();
        learnedRects = new ArrayList<RectF>(); 
    }

    /**
     * Only stores the model; it is read at the next measure pass with an EXACTLY dimension and
     * must hold non-null data by then.
     */
    public void setChartModel(ChartModel chartModel) {
        this.chartModel = chartModel;
    }
    
    /**
     * Expects TYPE_LINE or TYPE_COLUMNAR; any other value leaves the tick labels empty and draws
     * only the grid and date labels.
     */
    public void setType(int type) {
        this.type = type;
    }

    public Point getNowPoint() {
        return nowPoint;
    }

    /**
     * Returns the live map itself, which initChartView clears and refills on every exact measure
     * pass.
     */
    public HashMap<Point, ChartData> getLineMap() {
        return pointsMap;
    }

    /**
     * Rebuilds everything from scratch. The lists are cleared first because every exact measure
     * pass calls this again. Coordinate data must exist before initLine or initColumnar runs,
     * since both read the tick labels and axis positions.
     */
    private void initChartView() {
        // The window root must be a FrameLayout, because bubbles are added to it as children; this
        // cast throws otherwise.
        rootView = (FrameLayout) getRootView();
        pointsMap.clear();
        points.clear();
        abscissaValues.clear();
        ordinateValues.clear();
        valuesViaAbscissaValues.clear();
        valuesViaAbscissaValuesFill.clear();
        todayRects.clear();
        learnedRects.clear();
        // NORMAL_MARGIN and VALUE_TEXTSIZE are static, so the last instance to initialize sets
        // them for all instances.
        radiusColumnar = (int) getResources().getDimension(R.dimen.radius_columnar);
        radiusRedrawing = getResources().getDimension(R.dimen.width8);
        NORMAL_MARGIN = getResources().getDimension(R.dimen.margin2);
        VALUE_TEXTSIZE = getResources()
                .getDimension(R.dimen.text_size_coordinates);
        initCoordinate();
        if (type == TYPE_LINE) {
            initLine();
        } else if (type == TYPE_COLUMNAR) {
            initColumnar();
        } 
    }

    /**
     * 初始化坐标数据
     */
    private void initCoordinate() {
        coordinatePaint.setAntiAlias(true);
        coordinatePaint.setStyle(Paint.Style.FILL);
        coordinatePaint.setTextSize(VALUE_TEXTSIZE);
        Rect measureRect = new Rect();
        // The label area is sized from sample strings: the width of a six-digit number reserves
        // room for Y labels, and the height of a sample month-day label reserves room below the X
        // axis.
        String measureString = "999999";
        coordinatePaint.getTextBounds(measureString, 0, measureString.length(), measureRect);
        ORDINATE_VALUE_WIDTH = measureRect.width();
        measureString = "Aug 99";
        coordinatePaint.getTextBounds(measureString, 0, measureString.length(), measureRect);
        ABSCISSA_VALUE_HEIGHT = measureRect.height();
        // XY轴数据初始化
        HORIZONTAL_LINE_WIDTH = viewWidth - ORDINATE_VALUE_WIDTH
                - NORMAL_MARGIN;
        // Like the width above, the plot height loses the X label strip and one margin. Y grows
        // downward, so this is also the pixel row of the X axis.
        VERTICAL_LINE_HEIGHT = viewHeight - ABSCISSA_VALUE_HEIGHT 
                - NORMAL_MARGIN;
        // X轴属性
        xLineStart = ORDINATE_VALUE_WIDTH + NORMAL_MARGIN;
        xLineEnd = viewWidth;
        // Each of the seven columns is centred. For a view 700 wide with a 60 px label strip and a
        // margin of 10, the plot starts at 70 and is 630 wide. Spacing is then 90, and the first
        // centre is 70 + 45 = 115, so the centres run 115, 205, ... 655, all below xLineEnd.
        abscissaStart = xLineStart
                + HORIZONTAL_LINE_WIDTH / HORIZONTAL_LINE_BREAKING / 2.0f;
        abscissaSpacing = HORIZONTAL_LINE_WIDTH / HORIZONTAL_LINE_BREAKING;
        // Y轴属性
        yLineStart = VERTICAL_LINE_HEIGHT;
        yLineEnd = 0;
        // Grid rows start one spacing above the axis and climb by one spacing. With a height of
        // 350, spacing is 50 and the rows sit at 300, 250, ... 50: six rows, all above yLineEnd at
        // 0.
        ordinateStart = yLineStart - 
                VERTICAL_LINE_HEIGHT / VERTICAL_LINE_BREAKING;
        ordinateSpacing = VERTICAL_LINE_HEIGHT / VERTICAL_LINE_BREAKING;

        int chartModelSize = chartModel.getData().size();
        // Labels are built from the last data item to the first, so the model's final entry lands
        // in the leftmost column; an unparseable date is logged and adds no label.
        for (int i = chartModelSize - 1 ; i >= 0;--i) {
            try {
                abscissaValues.add(output.format(input.parse(chartModel.getData().get(i).date)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Y轴刻度
        float max = 0;
        // Seeds for the scans below: any value at or below 999999 replaces min, and max never
        // drops below 0.
        float min = 999999;
        // Six tick labels, one per horizontal grid row.
        int ordinateValueNu = VERTICAL_LINE_BREAKING - 1;
        if (type == TYPE_LINE) {
            for (ChartData chartData : chartModel.getData()) {
                if (max <= chartData.value) {
                    max = chartData.value;
                }
                if (min >= chartData.value) {
                    min = chartData.value;
                }
            }
            // The six labels span five steps, rounded up and never less than 2: values from 10 to
            // 30 give ceil(20 / 5) = 4.
            float contentStep = (float) Math.ceil((max - min)/(ordinateValueNu - 1));
            if (contentStep < 2) {
                contentStep = 2;
            }
            float middle;
            // With an even step the midpoint is a whole number; with an odd step it is shifted by
            // 0.5, so middle ± step/2 lands on whole labels. For 0 to 13 the step is 3 and the
            // middle is 6.5.
            if(contentStep % 2 == 0){
                middle = (int)((max + min) / 2);
            } else {
                middle = (int)((max + min) / 2) + 0.5f;
            }
            // Three labels below the midpoint and three above, ascending from the bottom row to
            // the top. For 10 to 30 (step 4, middle 20) they are 10, 14, 18, 22, 26, 30; for 0 to
            // 13 they are -1, 2, 5, 8, 11, 14.
            for (int i = 0; i < ordinateValueNu / 2; i++) {
                ordinateValues.add(""+((int) (middle - contentStep / 2 - contentStep
                        * (ordinateValueNu / 2 - i - 1))));
            }
            for (int i = ordinateValueNu / 2; i < ordinateValueNu; i++) {
                ordinateValues.add(""+((int) (middle + contentStep / 2 + contentStep
                        * (i - ordinateValueNu / 2))));
            }
        } else if (type == TYPE_COLUMNAR) {
            for (ChartData data : chartModel.getData()) {
                if (max <= data.value) {
                    max = data.value;
                }
            }
            // Headroom above the tallest bar: add 10 when the maximum is at most 100, otherwise
            // add max/200 × 10 + 10, so 400 becomes 430.
            if (max <= 100) {
                max = max + 10;
            } else {
                max = max + max / 200 * 10 + 10;
            }
            // Labels start at one step, not zero: a total of 60 gives step 10 and labels 10 to 60,
            // while 430 gives ceil(71.67) = 72 and labels 72 to 432.
            int contentStep = (int) Math.ceil(max / ordinateValueNu);
            for (int i = 0; i < ordinateValueNu; i++) {
                ordinateValues.add(""+(contentStep + contentStep * i));
            }
        }
        
        // Values are stored as strings in the same reversed order as the date labels, so index i
        // always refers to column i.
        if (type == TYPE_LINE) {
            for (int i = chartModelSize - 1 ; i >= 0;--i) {
                valuesViaAbscissaValues.add(""+chartModel.getData().get(i).value);
            }
        } else if (type == TYPE_COLUMNAR) {
            for (int i = chartModelSize - 1 ; i >= 0;--i) {
                valuesViaAbscissaValues.add(""+chartModel.getData().get(i).value);
                // Target data must be non-null and at least as long as data, since it is indexed
                // with the same i.
                valuesViaAbscissaValuesFill.add(""+chartModel.getTargetData().get(i).value);
            }
        }
    }

    /**
     * 初始化折线图表数据
     */
    private void initLine() {
        // New paths on every rebuild, so segments from an earlier size never carry over.
        pathDots = new Path();
        pathFill = new Path();
        // 线条填充初始化 浅绿色背景
        paintFill.setAntiAlias(true);
        paintFill.setColor(getResources().getColor(R.color.common_green_transparent));
        paintFill.setStyle(Paint.Style.FILL);
        // 画线初始化 绿色
        paintLine.setAntiAlias(true);
        paintLine.setColor(getResources().getColor(R.color.common_green));
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(getResources().getDimension(R.dimen.width_line));
        // 点白色圈初始化
        paintBlank.setAntiAlias(true);
        paintBlank.setColor(Color.WHITE);
        paintBlank.setStyle(Paint.Style.FILL);
        // 点绿色圈初始化
        paintCircle.setAntiAlias(true);
        paintCircle.setColor(getResources().getColor(R.color.common_green));
        paintCircle.setStyle(Paint.Style.FILL);

        // 数据展示
        float max = Float.valueOf(ordinateValues.get(ordinateValues.size() - 1));
        // Scale bounds come from the first and last tick labels, not the raw data, so the lowest
        // label maps to the bottom grid row and the highest to the top one.
        float min = Float.valueOf(ordinateValues.get(0));
        int i = 0;
        // Stops when either the columns or the values run out, so at most seven points are placed
        // even with more data.
        for (float x = abscissaStart; x < xLineEnd 
                && i < valuesViaAbscissaValues.size(); x += abscissaSpacing, i++) {
            Point point = new Point();
            point.x = x;
            // A linear map from the label range onto the five spacings between the lowest and
            // highest rows. With rows at 300 and 50, labels 10 to 30 and a value of 20: y = 300 -
            // 10 / 20 × 250 = 175.
            point.y = ordinateStart - (Float.valueOf(valuesViaAbscissaValues.get(i)) - min) 
                    / (max - min) * (VERTICAL_LINE_HEIGHT - 2 * ordinateSpacing);
            points.add(point);
            // Undoes the reversal: column i maps back to data item size - 1 - i, the same item its
            // date label came from.
            pointsMap.put(point, chartModel.getData().get(chartModel.getData().size() - 1 - i));
            if (i == 0) {
                pathDots.moveTo(x, point.y);
                // The fill outline starts on the X axis under the first column, follows the
                // points, then drops to the axis under the last one before closing, which shades
                // the area under the line.
                pathFill.moveTo(abscissaStart, VERTICAL_LINE_HEIGHT);
            } else {
                pathDots.lineTo(x, point.y);
            }
            pathFill.lineTo(x, point.y);
            if (i == valuesViaAbscissaValues.size() - 1) {
                pathFill.lineTo(x, VERTICAL_LINE_HEIGHT);
            }
        }
        pathFill.close();
    }

    /**
     * 初始化柱状图表数据
     */
    private void initColumnar() {
        // 已学习 绿色
        paintLearned.setAntiAlias(true);
        paintLearned.setColor(getResources().getColor(R.color.common_green));
        paintLearned.setStyle(Paint.Style.FILL);
        // 待学习 灰色
        paintToday.setAntiAlias(true);
        paintToday.setColor(getResources().getColor(R.color.common_green_gray));
        paintToday.setStyle(Paint.Style.FILL);

        // 数据展示
        float max = Float.valueOf(ordinateValues.get(ordinateValues.size() - 1));
        float min = Float.valueOf(ordinateValues.get(0));
        int i = 0;
        // Stops at whichever runs out first: columns, values or targets.
        for (float x = abscissaStart; x < xLineEnd
                && i < valuesViaAbscissaValues.size()
                && i < valuesViaAbscissaValuesFill.size(); 
                x += abscissaSpacing, i++) {
            RectF todayRect = new RectF();
            RectF learnedRect = new RectF();
            Point point = new Point();
            Point pointFill = new Point();
            point.x = x;
            // Same scale as the line chart. Because the column labels run from one step to six
            // steps, a value of 0 maps one spacing below the lowest row, which is the X axis, so
            // it gives a zero-height bar.
            point.y = ordinateStart - (Float.valueOf(valuesViaAbscissaValues.get(i)) - min) 
                    / (max - min) * (VERTICAL_LINE_HEIGHT - 2 * ordinateSpacing);
            pointFill.x = x;
            // VERTICAL_LINE_HEIGHT - ordinateSpacing equals ordinateStart, so the target top uses
            // the same scale as the value top.
            pointFill.y = VERTICAL_LINE_HEIGHT - ordinateSpacing 
                    - (Float.valueOf(valuesViaAbscissaValuesFill.get(i)) - min)
                    / (max - min) * (VERTICAL_LINE_HEIGHT - 2 * ordinateSpacing);
            // points stores the value bar's top, which onTouchEvent compares taps against.
            points.add(point);
            pointsMap.put(point, chartModel.getData().get(chartModel.getData().size() - 1 - i));
            // Both bars are centred on the column and reach down to the X axis; only their tops
            // differ.
            learnedRect.set(x - radiusColumnar, point.y, 
                    x + radiusColumnar, VERTICAL_LINE_HEIGHT);
            todayRect.set(x - radiusColumnar, pointFill.y, 
                    x + radiusColumnar, VERTICAL_LINE_HEIGHT);
            todayRects.add(todayRect);
            learnedRects.add(learnedRect);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These are 0 until the first exact pass; after it they hold the last exact size, which
        // becomes the preferred size for AT_MOST and UNSPECIFIED passes.
        int desiredWidth = (int) viewWidth;
        int desiredHeight = (int) viewHeight;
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
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            // Be whatever you want
            height = desiredHeight;
        }
        // The chart is rebuilt only when at least one dimension is EXACTLY; other passes keep the
        // previous geometry.
        if (widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
            viewWidth = width;
            viewHeight = height;
            initChartView();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 背景白色
        canvas.drawColor(Color.WHITE);
        // Grid and labels are painted before the series, so lines and bars lie on top of them.
        drawCoordinate(canvas);

        if (type == TYPE_LINE) {
            drawLine(canvas);
        } else if (type == TYPE_COLUMNAR) {
            drawColumnar(canvas);
        }
    }

    /**
     * 画坐标系
     * @param canvas
     */
    private void drawCoordinate(Canvas canvas) {
        // 画 X 轴
        coordinatePaint.setColor(getResources().getColor(R.color.common_bg));
        // The X axis runs along the bottom of the plot at yLineStart, from the end of the Y label
        // strip to the right edge.
        canvas.drawLine(xLineStart, yLineStart, xLineEnd, yLineStart, coordinatePaint);
        // 画横向网格线
        for (float currentStep = ordinateStart;currentStep > yLineEnd;currentStep -= ordinateSpacing) {
            canvas.drawLine(xLineStart , currentStep , xLineEnd, currentStep, coordinatePaint);
        }
        // 画纵向网格线
        for (float currentStep = abscissaStart ; 
                currentStep < xLineEnd;currentStep += abscissaSpacing) {
            // Vertical lines pass through column centres, not between columns, so each point or
            // bar sits on one.
            canvas.drawLine(currentStep , yLineStart , currentStep , yLineEnd, coordinatePaint);
        }
        // 坐标轴刻度数值
        coordinatePaint.setColor(getResources().getColor(R.color.common_text));
        int i = 0;
        for (float currentStep = abscissaStart; currentStep < xLineEnd;currentStep += abscissaSpacing,i++) {
            if (i < abscissaValues.size()) {
                Rect rect = new Rect();
                String measureString = abscissaValues.get(i);
                coordinatePaint.getTextBounds(measureString, 0, measureString.length(), rect);
                // Each date is centred under its column; subtracting the font's bottom metric from
                // the view height keeps descenders inside the view.
                canvas.drawText(abscissaValues.get(i), 
                        currentStep - rect.width() / 2, 
                        viewHeight - coordinatePaint.getFontMetrics().bottom, coordinatePaint);
            }
        }
        i = 0;
        for (float currentStep = ordinateStart;currentStep > yLineEnd;currentStep -= ordinateSpacing,i++) {
            if (i < ordinateValues.size()) {
                Rect rect = new Rect();
                String measureString = ordinateValues.get(i);
                coordinatePaint.getTextBounds(measureString, 0, measureString.length(), rect);
                // Tick labels are right-aligned one margin left of the plot and centred on their
                // row by lowering the baseline by half the text height; index 0 goes on the lowest
                // row.
                canvas.drawText(ordinateValues.get(i), 
                        xLineStart - rect.width() - NORMAL_MARGIN, 
                        rect.height() / 2  + currentStep, coordinatePaint);
            }
        }
    }

    /**
     * 画折线图
     * @param canvas
     */
    private void drawLine(Canvas canvas) {
        // 线条填充（浅绿色）  
        canvas.drawPath(pathFill, paintFill);
        // 折线集合路径 （绿色）
        canvas.drawPath(pathDots, paintLine);
        // 端点 （白色填充 绿色勾边）
        for (Point holder : points) {
            // The white circle is drawn first and the green one over it, so when the white radius
            // is larger each point shows as a green dot inside a white ring.
            canvas.drawCircle(holder.x, holder.y,
                    getResources().getDimension(R.dimen.radius_blank_dot), paintBlank);
            canvas.drawCircle(holder.x, holder.y,
                    getResources().getDimension(R.dimen.radius_circle_dot), paintCircle);
        }

        // The selected point gets an extra white dot on top; forceHidingHint suppresses it through
        // the static flag until showHintPoint clears that flag.
        if (isDrawPoint && !isForceHidePoint) {
            canvas.drawCircle(nowPoint.x,
                    nowPoint.y,
                    getResources().getDimension(R.dimen.radius_blank_dot_inside),
                    paintBlank);
        }
    }
    
    /**
     * 画柱状图
     * @param canvas
     */
    private void drawColumnar(Canvas canvas) {
        // 待学习（灰色）
        for (RectF todayRect : todayRects) {
            // The corner radius is read from resources on every draw and is the same for both bar
            // lists.
            canvas.drawRoundRect(todayRect, 
                    getResources().getDimension(R.dimen.radius_columnar_corners),
                    getResources().getDimension(R.dimen.radius_columnar_corners), 
                    paintToday);
        }
        // 已学习 （绿色）
        for (RectF learnedRect : learnedRects) {
            canvas.drawRoundRect(learnedRect, 
                    getResources().getDimension(R.dimen.radius_columnar_corners), 
                    getResources().getDimension(R.dimen.radius_columnar_corners), 
                    paintLearned);
        }
    }
    
    /**
     * 隐藏 Hint
     * @param point
     * @param radius
     */
    public void hideHint(Point point, float radius) {
        // Removal happens only if a bubble has been shown. nowPoint is reset only when the given
        // point matches it by coordinates, so hiding some other point keeps the selection. The dot
        // area is invalidated in every case.
        if (hintView != null) {
            if (nowPoint.x == point.x && nowPoint.y == point.y) {
                nowPoint = new Point();
            }
            rootView.removeView(hintView);
        }
        hideHintPoint(point, radius);
    }
    
    /**
     * 显示 Hint
     * @param point
     * @param radius
     */
    public void showHint(Point point, float radius) {
        // The point must come from points, since pointsMap is keyed by identity and a missing key
        // leaves nothing to read the value from. The bubble is the value text's width plus a
        // padding dimension, but never narrower than a minimum dimension, and the text's height
        // plus padding.
        nowPoint = point;
        rootView = (FrameLayout) getRootView();
        hintView = (HintView) ((FrameLayout) getRootView()).findViewWithTag(point);
        String text = "" + pointsMap.get(point).value;
        // 获取文字的尺寸信息
        Rect measureRect = new Rect();
        coordinatePaint.getTextBounds(
                text, 0, text.length(), measureRect);
        int hintWidth = measureRect.width() + (int) getResources().getDimension(R.dimen.width5);
        // 最小宽度
        hintWidth = Math.max(hintWidth, (int) getResources()
                .getDimension(R.dimen.width12));
        int hintHeight = measureRect.height() + (int) getResources().getDimension(R.dimen.height5);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                hintWidth, hintHeight);
        // 获取当前视图坐标
        int[] location = new int[2];
        // Chart coordinates are shifted by this view's position in the window to get margins
        // inside the root FrameLayout.
        getLocationInWindow(location);

        // 上下判断标志
        if (point.y - hintHeight * 2 >= 0 || type == TYPE_COLUMNAR) {
            // Every bar gets a down-pointing bubble above the point. So does any line point with
            // at least twice the bubble height of room above it: y = 175 with a height of 40
            // leaves 95, so that bubble goes above. Otherwise an up-pointing bubble goes below the
            // point.
            hintView = new HintView(mContext, HintView.DOWN);
            layoutParams.leftMargin = (int) point.x + location[0] - hintWidth / 2;
            // The bubble's bottom edge, where its tip is, sits one margin above the point.
            layoutParams.topMargin = (int) point.y + location[1] - hintHeight
                    - (int) getResources().getDimension(R.dimen.margin2);
        } else {
            hintView = new HintView(mContext, HintView.UP);
            layoutParams.leftMargin = (int) point.x + location[0] - hintWidth / 2;
            // Mirrored: the bubble's top edge, with its upward tip, sits one margin below the
            // point.
            layoutParams.topMargin = (int) point.y + location[1]
                    + (int) getResources().getDimension(R.dimen.margin2);
        }
        hintView.setText(text);
        hintView.setLayoutParams(layoutParams);
        rootView.addView(hintView);
        // Marks the point as selected and requests the redraw that paints its dot.
        showHintPoint(point, radius);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Acts only when the shared bubble belongs to this view's window, which leaves another
        // ChartView's bubble alone. The static fields are then cleared, so hideHint and
        // forceHidingHint find nothing left to remove.
        if (rootView != null && rootView == getRootView()) {
            if (hintView != null) {
                // Posted: the root may be detaching its children right now.
                final FrameLayout root = rootView;
                final HintView hint = hintView;
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        root.removeView(hint);
                    }
                });
            }
            rootView = null;
            hintView = null;
        }
    }

    /**
     * 显示端点
     * @param point
     * @param radius
     */
    private void showHintPoint(Point point, float radius) {
        // Showing a point lifts an earlier force-hide; only the square of side 2 × radius around
        // the point is invalidated.
        isForceHidePoint = false;
        isDrawPoint = true;
        invalidate((int) (point.x - radius),
                (int) (point.y - radius),
                (int) (point.x + radius),
                (int) (point.y + radius));
    }

    /**
     * 隐藏端点
     * @param point
     * @param radius
     */
    private void hideHintPoint(Point point, float radius) {
        // The invalidated square is around the point passed in, which hideHint supplies as the
        // previous selection.
        isDrawPoint = false;
        invalidate((int) (point.x - radius),
                (int) (point.y - radius),
                (int) (point.x + radius),
                (int) (point.y + radius));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled and reported as consumed; every other action returns false.
        boolean handled = true;
        int eventaction = event.getAction();
        switch (eventaction) {
            case MotionEvent.ACTION_DOWN:
            // 按下操作 确定是否在触媒点。确定后显示HintView
                if (points != null && points.size() > 0) {
                    boolean isThePointFound = false;
                    for (Point point : points) {
                        // Points are tested in column order, and the first one whose band x ±
                        // radiusRedrawing contains the touch decides the outcome. Every branch
                        // below breaks, so failing the vertical test counts as a miss without
                        // trying any other point.
                        if (event.getX() >= point.x - radiusRedrawing 
                                && event.getX() <= point.x + radiusRedrawing) {
                            // Line points also need the touch within radiusRedrawing vertically,
                            // while bars accept any touch at or below their top.
                            if (type == TYPE_LINE
                                    && event.getY() < point.y - radiusRedrawing) {
                                // 规定必须在点击样式范围内
                                break;
                            } else if (type == TYPE_LINE
                                    && event.getY() > point.y + radiusRedrawing) {
                                // 规定必须在点击样式范围内
                                break;
                            } else if (type == TYPE_COLUMNAR
                                    && event.getY() < point.y) {
                                // 规定必须在点击样式范围内
                                break;
                            } else {
                                isThePointFound =true;
                                // The previous bubble is removed before the next is added, so
                                // repeated taps do not stack bubbles.
                                hideHint(getNowPoint(), radiusRedrawing);
                                showHint(point, radiusRedrawing);
                                break;
                            }
                        }
                    }
                    // Once points exist, a touch outside every zone hides any current bubble.
                    if (!isThePointFound){
                        hideHint(getNowPoint(), radiusRedrawing);
                    }
                }
            break;

        default:
            handled = false;
            break;
        }
        return handled;
    }

    /**
     * A bubble drawn as a rounded box with a triangular tip that points down when the bubble sits
     * above the point, or up when it sits below. Its size comes from the layout params set in
     * showHint. setText must be called before it is drawn, since onDraw renders num.
     */
    class HintView extends View {
        public final static int DOWN = 0;
        public final static int UP = 1;
        private int type;
        private int viewHeight;
        private int viewWitch;
        private Paint paint, paintText;
        private RectF rectF;
        private String num;
        private Path path;
        private Context context;

        public HintView(Context context, int type) {
            super(context);
            this.paint = new Paint();
            this.paintText = new Paint();
            this.rectF = new RectF();
            this.path = new Path();
            this.context = context;
            this.type = type;
        }

        public void setText(String num) {
            this.num = num;
        }

        private void initHint() {
            paint.setAntiAlias(true);
            paint.setColor(context.getResources().getColor(R.color.common_green));
            paint.setStyle(Paint.Style.FILL);

            paintText.setAntiAlias(true);
            paintText.setColor(Color.WHITE);
            paintText.setStyle(Paint.Style.FILL);
            paintText.setTextSize(getResources().getDimension(R.dimen.text_size_popup_window));

            // The triangle takes triangleHeight off the box height and has a base twice that wide,
            // centred horizontally.
            int triangleHeight = (int) getResources().getDimension(R.dimen.height_triangle);
            if (type == DOWN) {
                // DOWN: box at the top, tip at the bottom centre touching the lower edge; UP
                // mirrors this.
                rectF.set(0, 0, viewWitch, viewHeight - triangleHeight);
                path.moveTo(viewWitch / 2 - triangleHeight, viewHeight - triangleHeight);
                path.lineTo(viewWitch / 2 + triangleHeight, viewHeight - triangleHeight);
                path.lineTo(viewWitch / 2, viewHeight);
                path.close();
            } else if (type == UP) {
                rectF.set(0, triangleHeight, viewWitch, viewHeight);
                path.moveTo(viewWitch / 2 - triangleHeight, triangleHeight);
                path.lineTo(viewWitch / 2 + triangleHeight, triangleHeight);
                path.lineTo(viewWitch / 2, 0);
                path.close();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // FrameLayout turns the exact layout params from showHint into exact specs, and the
            // shapes depend on these sizes, so they are built here rather than in the constructor.
            viewWitch = MeasureSpec.getSize(widthMeasureSpec);
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            initHint();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (type == DOWN) {
                canvas.drawRoundRect(rectF,
                        getResources().getDimension(R.dimen.radius_popup_window_corners),
                        getResources().getDimension(R.dimen.radius_popup_window_corners),
                        paint);
                canvas.drawPath(path, paint);
            } else if (type == UP) {
                canvas.drawRoundRect(rectF,
                        getResources().getDimension(R.dimen.radius_popup_window_corners),
                        getResources().getDimension(R.dimen.radius_popup_window_corners),
                        paint);
                canvas.drawPath(path, paint);
            }

            float textAscent = paintText.getFontMetrics().ascent;
            // Text is centred horizontally with measureText. Since ascent is negative, the
            // baseline drops a third of its size below the box centre: an ascent of -30 puts it 10
            // px lower.
            canvas.drawText(
                    num,
                    rectF.centerX() - paintText.measureText(num) / 2,
                    rectF.centerY() - textAscent / 3,
                    paintText);
        }
    }

    /** 图表上的点坐标 */
    public class Point {
        /**
         * Coordinates in this view's pixels. Point keeps Object's equals and hashCode, so two
         * points with equal coordinates are still different map keys.
         */
        float x, y;
    }

    /**
     * 强制隐藏显示框
     */
    public static void forceHidingHint() {
        // new Handler() needs a Looper on the calling thread. The removal is posted, and the flag
        // it sets hides the selection dot in every ChartView at the next draw; the shared fields
        // stay set.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (rootView != null && hintView != null){
                    rootView.removeView(hintView);
                    isForceHidePoint = true;
                }
            }
        });
    }
}
