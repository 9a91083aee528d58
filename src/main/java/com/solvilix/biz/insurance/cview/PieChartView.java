/*
 * Draws a ring chart of punched against missed counts out of a total, with a wave mark on the ring
 * at the deadline, a label beside the mark, a triangle bitmap above the ring, and inflated content
 * centred inside the ring. The constructor reads styled attributes, inflates the content and
 * computes geometry through setDeadLine. onMeasure recomputes geometry whenever the measured size
 * changes and fits the content inside the ring. onDraw paints from the cached geometry and counts.
 * The public setters clamp counts, update the counter labels and invalidate, while setState
 * switches the status texts and colours.
 */
package com.solvilix.biz.insurance.cview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvilix.biz.R;

public class PieChartView extends FrameLayout {

    /**
     * Size the current geometry was computed for; onMeasure compares against it so updateGeometry
     * runs only when the measured size changes.
     */
    private int lastHeight;
    private int lastWidth;

    /**
     * Square bounding the centre line of the ring stroke, centred on the view with side 2 *
     * radius.
     */
    private RectF arcRect;

    private int backgroundColor;

    private int barWidth;

    /**
     * Baseline position of the deadline label, chosen by updateGeometry on the outer side of the
     * mark.
     */
    private float textY;

    private float textX;

    /**
     * wave mark on circle, denotes the deadline
     */
    private Path markPath;

    private Bitmap triangleBitmap;

    private Paint paint;

    private TextPaint textPaint;

    private int punchedColor;

    private int missedColor;

    /**
     * Amplitude step of the zigzag mark, a quarter of the bar width, so the zigzag's four steps
     * span the bar.
     */
    private int notchSize;

    private int deadLineColor;

    /**
     * Radius of the ring's centre line, derived in updateGeometry; onMeasure also uses it to size
     * the content.
     */
    private int radius = 0;

    /**
     * total count
     */
    private int totalCount = 300;

    private int punchedCount = 0;

    private int missedCount = 0;

    private TextView punchedView;

    private TextView missedView;

    private int waveWidth;

    private TextView statusLabel;

    private String deadlineLabel = "打卡截止点";

    private TextView durationLabel;

    private TextView warningLabel;

    private float triangleY;

    private float triangleX;

    private ValueAnimator animator;

    private TextView punchedBgView;

    private TextView missedBgView;

    /**
     * Count at which the wave mark sits, measured clockwise from the top; the default 240 of 300
     * puts it at 288 degrees.
     */
    private int deadLine = 240;

    private View deadlineClock;

    private View labelContainer;

    /**
     * Last style passed to setCounterLabelStyle, reapplied whenever a count changes so the label
     * colours follow the new count.
     */
    private boolean labelStyled = true;

    private boolean markerVisible = true;

    public PieChartView(final Context context, final AttributeSet attrs,
        final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    public PieChartView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(final AttributeSet attrs, final int defStyleAttr) {
        // A FrameLayout skips onDraw by default, so without this the ring would never be painted.
        setWillNotDraw(false);
        TypedArray typedArray = null;
        try {
            Resources resources = getResources();
            typedArray =
                getContext()
                    .obtainStyledAttributes(attrs, R.styleable.PieChartView, defStyleAttr, 0);
            punchedColor =
                typedArray.getColor(R.styleable.PieChartView_punched_color, resources.getColor(
                    R.color.color_2c9_green));
            missedColor =
                typedArray.getColor(R.styleable.PieChartView_missed_color, resources.getColor(
                    R.color.color_f76_red));
            backgroundColor =
                typedArray.getColor(R.styleable.PieChartView_background_color, resources.getColor(
                    R.color.color_base_line1));
            waveWidth =
                (int) typedArray.getDimension(R.styleable.PieChartView_wave_width, resources
                    .getDimension(R.dimen.width_line));
            // The deadline colour falls back to the punched colour read just above, so the two
            // lines must stay in this order.
            deadLineColor =
                typedArray.getColor(R.styleable.PieChartView_dead_line_color, punchedColor);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(backgroundColor);
            paint.setStyle(Paint.Style.STROKE);
            barWidth =
                (int) typedArray.getDimension(R.styleable.PieChartView_bar_width, getResources()
                    .getDimension(R.dimen.width12));
            // Example: bar width 24 gives notch 6, so the zigzag points sit at x offsets 0, 3, 9,
            // 15, 21 and 24 from the bar's inner edge, alternating 3 above and below the centre.
            notchSize = barWidth / 4;
            paint.setStrokeWidth(barWidth);
            textPaint = new TextPaint();
            textPaint.setTextSize(resources.getDimension(R.dimen.textsize12));
            textPaint.setColor(resources.getColor(R.color.color_base_text4));
            View content =
                LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.biz_layout_pie_chart_content, this, false);
            FrameLayout.LayoutParams layoutParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            addView(content, layoutParams);
            punchedView = (TextView) findViewById(R.id.id_punched);
            missedView = (TextView) findViewById(R.id.id_missed);
            statusLabel = (TextView) findViewById(R.id.insurance_compensation_label);
            durationLabel = (TextView) findViewById(R.id.id_duration_label);
            warningLabel = (TextView) findViewById(R.id.id_warning_label);
            punchedBgView = (TextView) findViewById(R.id.id_punched_bg);
            missedBgView = (TextView) findViewById(R.id.id_missed_bg);
            deadlineClock = findViewById(R.id.id_deadline_clock);
            labelContainer = findViewById(R.id.id_label_container);
            triangleBitmap =
                BitmapFactory.decodeResource(resources, R.drawable.biz_img_triangle);
        } finally {
            // The typed array is recycled even if inflation or a lookup throws.
            if (typedArray != null) {
                typedArray.recycle();
            }
        }

        // Builds markPath, arcRect and the label positions from the current measured size, which
        // is zero before the first layout, so onDraw has objects to use; onMeasure recomputes them
        // once a real size is known.
        setDeadLine(deadLine);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (lastWidth != getMeasuredWidth() || lastHeight != getMeasuredHeight()) {
            lastWidth = getMeasuredWidth();
            lastHeight = getMeasuredHeight();
            updateGeometry(getMeasuredWidth(), getMeasuredHeight());
        }
        // The inflated content is the only child added in readAttributes, and it is measured again
        // after super.onMeasure so its size is capped by the ring rather than the whole view.
        View child = getChildAt(0);
        // the content must fit into the square inscribed in the inner circle
        int w =
            (int) (((float) radius - (float) barWidth / 2.0f) * Math.sin(Math.PI / 4) * 2.0f);
        // Example: radius 150 and bar 24 give (150 - 12) * sin(45°) * 2 ≈ 195, used as the AT_MOST
        // limit for both width and height.
        int widthSpec =
            MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
        child.measure(widthSpec, widthSpec);
    }

    private void updateGeometry(final int width, final int height) {
        lastHeight = height;
        lastWidth = width;
        int centerX = width / 2;
        int centerY = height / 2;
        // Example: a 400 by 400 view with bar 24 gives 200 - 12 = 188 before the room for the
        // triangle and label is taken off below.
        radius = (int) ((Math.min(width, height) / 2.0f - (float) barWidth / 2.0f));

        Rect rect = new Rect();
        textPaint.getTextBounds(deadlineLabel, 0, deadlineLabel.length(), rect);
        // Leaves room above the ring for the triangle bitmap (1.2 times its height) and for one
        // line of label text, so neither is clipped.
        radius -= (triangleBitmap.getHeight() * 1.2 + rect.height());

        arcRect = new RectF(centerX - radius, centerY - radius, centerX - radius + radius * 2,
            centerY - radius + radius * 2);

        int barHalfWidth = barWidth / 2;
        // The mark is first built as a horizontal zigzag across the bar width at the view centre,
        // then moved and rotated.
        markPath = new Path();
        int left = centerX - barHalfWidth;
        int right = centerX + barHalfWidth;
        markPath.moveTo(left, centerY);
        markPath.lineTo(left + notchSize / 2, centerY - notchSize / 2);
        markPath.lineTo((float) (left + notchSize * 1.5), centerY + notchSize / 2);
        markPath.lineTo((float) (left + notchSize * 2.5), centerY - notchSize / 2);
        markPath.lineTo(right - notchSize / 2, centerY + notchSize / 2);
        markPath.lineTo(right, centerY);

        // move the wave mark onto the circle at the deadline angle, then rotate it across the bar
        Matrix matrix = new Matrix();
        // Deadline angle in degrees clockwise from the top; for example 240 of 300 gives 288.
        float w = (360.0f * deadLine / totalCount);

        // Screen y grows downward, so (r·sin w, −r·cos w) moves clockwise from the top; at 288
        // degrees this is about (−0.95r, −0.31r), the upper-left of the ring.
        matrix.postTranslate((float) (radius * Math.sin(Math.toRadians(w))),
            (float) -(radius * Math.cos(Math.toRadians(w))));
        markPath.transform(matrix);

        // Rotating the horizontal zigzag by (angle − 90) about its own centre turns it radial; at
        // angle 0 it turns by −90 and stands upright across the top of the ring.
        w = w - 90;
        matrix.reset();
        RectF bounds = new RectF();
        markPath.computeBounds(bounds, true);
        matrix.postRotate(w, bounds.centerX(), bounds.centerY());
        markPath.transform(matrix);

        // The two ends of the transformed mark give the inner and outer points that the label is
        // placed against.
        PathMeasure measure = new PathMeasure(markPath, false);
        float[] startPos = new float[2];
        float[] endPos = new float[2];
        measure.getPosTan(0, startPos, null);
        measure.getPosTan(measure.getLength(), endPos, null);

        // place the label outside of the mark depending on the quadrant
        if (w + 90 >= 180) {
            textX = Math.min(startPos[0], endPos[0]);
            textX -= rect.width();
            // Angles of 270 or more lie in the upper-left, so the text goes left of and above the
            // mark; 180 to 270 is the lower-left, so it goes below. With 288 degrees the first
            // branch is taken.
            if (w + 90 >= 270) {
                textY = Math.min(startPos[1], endPos[1]);
                textY -= rect.height();
            } else {
                textY = Math.max(startPos[1], endPos[1]);
                textY += rect.height();
            }
        } else {
            // Angles below 180 are on the right half, so the text starts right of the mark; 90 to
            // 180 is the lower-right, below 90 the upper-right.
            textX = Math.max(startPos[0], endPos[0]);
            if (w + 90 >= 90) {
                textY = Math.max(startPos[1], endPos[1]);
                textY += rect.height();
            } else {
                textY = Math.min(startPos[1], endPos[1]);
                textY -= rect.height();
            }
        }

        // Places the triangle 1.25 of its height above the outer edge of the ring, clamped to the
        // top edge of the view, and centred horizontally.
        triangleY = centerY - radius - barWidth / 2.0f - triangleBitmap.getHeight() * 1.25f;
        triangleY = Math.max(triangleY, 0);
        triangleX =
            (float) (centerX - triangleBitmap
                .getWidth() / 2);

    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // The stroke width and colour are reset on every draw because the mark drawing below
        // changes them on the shared paint.
        paint.setStrokeWidth(barWidth);
        paint.setColor(backgroundColor);
        canvas.drawArc(arcRect, 0, 360, false, paint);

        paint.setColor(punchedColor);
        // Canvas angles start at three o'clock and run clockwise, so starting at −90 draws the
        // punched arc clockwise from the top.
        float punchedWeight = (punchedCount * 360.0f / totalCount);
        if (missedCount > 0) {
            // With missed counts present the punched arc starts 2 degrees earlier, and the missed
            // arc drawn next covers that overlap, so no background shows at the top seam.
            canvas.drawArc(arcRect, -90 - 2, punchedWeight + 2, false, paint);
        } else {
            canvas.drawArc(arcRect, -90, punchedWeight, false, paint);
        }

        paint.setColor(missedColor);
        float missedWeight = (missedCount * 360.0f / totalCount);
        // The missed arc ends at the top and grows counter-clockwise from there, meeting the
        // punched arc at twelve o'clock.
        canvas.drawArc(arcRect, -90 - missedWeight, missedWeight, false, paint);

        if (markerVisible) {
            // The mark is hidden once either count has passed its side of the deadline; with 300
            // total and deadline 240, punched 240 or missed 60 hides it.
            if (punchedCount < deadLine && missedCount < totalCount - deadLine) {
                paint.setStrokeWidth(waveWidth);
                paint.setColor(deadLineColor);
                canvas.drawPath(markPath, paint);
                canvas.drawText(deadlineLabel, textX, textY, textPaint);
            }
        }

        // The paint's current colour and stroke do not affect this opaque bitmap draw.
        canvas.drawBitmap(triangleBitmap, triangleX, triangleY, paint);
    }

    public int getCount() {
        return totalCount;
    }

    public void setCount(int count) {
        // Only the total changes here; the mark position is recomputed by the next updateGeometry
        // call.
        totalCount = count;
        invalidate();
    }

    public int getPunched() {
        return punchedCount;
    }

    public void setPunched(int punched) {
        setPunchedNotDraw(punched);
        invalidate();
    }

    private void setPunchedNotDraw(final int punched) {
        punchedCount = punched;
        // Counts above the total are clamped so the arc sweeps at most 360 degrees.
        if (punchedCount > totalCount) {
            punchedCount = totalCount;
        }
        punchedView.setText(punchedCount + "");
        // Reapplies the current style so a count moving from zero to positive recolours its label.
        setCounterLabelStyle(labelStyled);
    }

    private void setMissedNotDraw(final int missed) {
        missedCount = missed;
        if (missedCount > totalCount) {
            missedCount = totalCount;
        }
        missedView.setText(missedCount + "");
        setCounterLabelStyle(labelStyled);
    }

    public int getMissed() {
        return missedCount;
    }

    public void setMissed(int missed) {
        setMissedNotDraw(missed);
        invalidate();
    }

    private void setDeadLine(int deadLine) {
        this.deadLine = deadLine;
        // The mark position depends on the deadline, so geometry is recomputed with the size
        // already measured.
        updateGeometry(getMeasuredWidth(), getMeasuredHeight());
        invalidate();
    }

    public void setWarning(int max, int deadline) {
        String fmt = "打卡 ≧ %d天，漏打卡 ≦ %d天";
        warningLabel.setText(String.format(fmt, max, deadline));
        // The first argument goes into the text and also becomes the deadline that positions the
        // mark.
        setDeadLine(max);
    }

    public void animateCounts(final int punched, final int missed) {
        if (animator != null) {
            animator.cancel();
        }
        // One animated value drives both counts, each clamped to its own target, so the smaller
        // count stops early while the larger keeps growing.
        animator = ValueAnimator.ofInt(0, Math.max(punched, missed));
        animator.setDuration(computeDuration(punched, missed));
        animator.setStartDelay(250);
        // Visibility is decided once from the target counts, not per frame, so the mark does not
        // vanish during the animation.
        setMarkerVisible(punched < deadLine && missed < (totalCount - deadLine));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // The ...NotDraw setters update the labels without invalidating, and a single
                // invalidate follows per frame.
                setMissedNotDraw(Math.min(value, missed));
                setPunchedNotDraw(Math.min(value, punched));
                invalidate();
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();

    }

    private long computeDuration(final int punched, final int missed) {
        final float progress = (punched * 1.0f + (missed)) / totalCount;
        // Duration grows with the square of the filled fraction plus a 400 ms floor; punched 150
        // and missed 30 of 300 give 0.6, so 2000 · 0.36 + 400 = 1120 ms, after a 250 ms start
        // delay.
        return (long) (progress * (2000 * progress)) + 400;
    }

    public int getDeadLine() {
        return deadLine;
    }

    public void setMarkerVisible(final boolean visible) {
        this.markerVisible = visible;
        invalidate();
    }

    public void setDurationText(String start, String end) {
        durationLabel.setText(start + " - " + end);
    }

    /**
     * Only the exact codes 1, 2, 4, 8, 16 and 256 change the display; any other value, including a
     * combination of them, is ignored.
     */
    public void setState(final int state) {
        switch (state) {
            case 1:
                showInProgress();
                break;
            case 2:
                showExpired();
                break;
            case 4:
                showSucceeded();
                break;
            case 8:
                showAbandoned();
                break;
            case 16:
                showPending();
                break;
            case 256:
                showCancelled();
                break;
            default:
                break;

        }
    }

    private void showCancelled() {
        deadlineClock.setVisibility(View.GONE);
        labelContainer.setVisibility(View.VISIBLE);
        deadLineColor = getResources().getColor(R.color.color_bbb_gray);
        setCounterLabelStyle(false);
        statusLabel.setText("已注销");
        invalidate();
    }

    private void showPending() {
        Resources resources = getResources();
        deadlineClock.setVisibility(View.VISIBLE);
        // Shows the clock in place of the counter labels and keeps the current ring colours, since
        // the counter style is not touched here.
        labelContainer.setVisibility(View.GONE);
        deadLineColor = resources.getColor(R.color.color_bbb_gray);
        statusLabel.setText("即将开始");
        invalidate();
    }

    private void showInProgress() {
        Resources resources = getResources();
        deadlineClock.setVisibility(View.GONE);
        labelContainer.setVisibility(View.VISIBLE);
        deadLineColor = resources.getColor(R.color.color_2c9_green);
        setCounterLabelStyle(true);
        statusLabel.setText("正在进行");
        invalidate();
    }

    private void showExpired() {
        deadlineClock.setVisibility(View.GONE);
        labelContainer.setVisibility(View.VISIBLE);
        deadLineColor = getResources().getColor(R.color.color_bbb_gray);
        setCounterLabelStyle(false);
        statusLabel.setText("已失效");
        invalidate();
    }

    private void showAbandoned() {
        deadlineClock.setVisibility(View.GONE);
        labelContainer.setVisibility(View.VISIBLE);
        deadLineColor = getResources().getColor(R.color.color_bbb_gray);
        setCounterLabelStyle(false);
        statusLabel.setText("已放弃");
        invalidate();
    }

    private void showSucceeded() {
        deadlineClock.setVisibility(View.GONE);
        labelContainer.setVisibility(View.VISIBLE);
        deadLineColor = getResources().getColor(R.color.color_2c9_green);
        setCounterLabelStyle(true);
        statusLabel.setText("计划成功");
        // Runs after setCounterLabelStyle(true), so punchedColor here is the green resource
        // colour.
        statusLabel.setTextColor(punchedColor);
        invalidate();
    }

    /**
     * Sets the ring colours as well as the counter labels, replacing any colours read from
     * attributes. In the styled mode each label takes its ring colour only when its count is above
     * zero, otherwise a gray.
     */
    private void setCounterLabelStyle(final boolean punchedOrMissed) {
        this.labelStyled = punchedOrMissed;
        Resources resources = getResources();
        if (punchedOrMissed) {
            punchedColor = resources.getColor(R.color.color_2c9_green);
            missedColor = resources.getColor(R.color.color_f76_red);
            int punchedFG = punchedCount > 0 ? punchedColor : resources.getColor(R.color.color_ccc_gray);
            int missedFG = missedCount > 0 ? missedColor : resources.getColor(R.color.color_bbb_gray);
            punchedBgView.setBackgroundColor(punchedFG);
            punchedView.setTextColor(punchedFG);
            missedBgView.setBackgroundColor(missedFG);
            missedView.setTextColor(missedFG);
        } else {
            // Unstyled mode greys both arcs; the punched views take the bbb gray and the missed
            // views take the ccc gray.
            punchedColor = resources.getColor(R.color.color_ccc_gray);
            missedColor = resources.getColor(R.color.color_bbb_gray);
            punchedBgView.setBackgroundColor(missedColor);
            missedBgView.setBackgroundColor(punchedColor);
            punchedView.setTextColor(missedColor);
            missedView.setTextColor(punchedColor);
        }
    }
}
