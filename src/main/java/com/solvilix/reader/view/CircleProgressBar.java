/*
 * Draws progress as a horizontal row of equal dots, with the first dots in the foreground colour
 * and the rest in the background colour. Measuring and size changes compute how many dots fit
 * across the padded width. setMax and setProgress then recompute how many of those dots are
 * filled, and redraw. onDraw lays the dots out left to right at a pitch of one diameter plus the
 * gap.
 */
package com.solvilix.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solvilix.reader.R;
import com.solvilix.util.UiUtil;

public class CircleProgressBar extends View {

    private final int mFgColor;
    private final int mBgColor;
    /**
     * Dot radius and spacing, 2dp and 3dp converted to pixels once at construction.
     */
    private final int DEFAULT_RADIUS;
    private final int DEFAULT_GAP;
    private Paint mProgressPaint;
    private int mProgress;
    private int mMax;
    private float mRadius;
    /**
     * Number of dots that fit the width; mGreenCount, derived from progress divided by max, counts
     * those drawn in the foreground colour.
     */
    private int mLength;
    private int mGreenCount;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFgColor = context.getResources().getColor(R.color.sr_circle_progress_front);
        mBgColor = context.getResources().getColor(R.color.sr_circle_progress_back);
        DEFAULT_RADIUS = UiUtil.dip(context, 2.0f);
        DEFAULT_GAP = UiUtil.dip(context, 3.0f);
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int pl = this.getPaddingLeft();
        final int pt = this.getPaddingTop();

        final int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Without an exact width the view asks for 160dp; without an exact height it asks for
            // one dot diameter plus vertical padding.
            width = UiUtil.dip(getContext(), 160f);
        }
        final int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = DEFAULT_RADIUS * 2 + getPaddingBottom() + getPaddingTop();
        }


        // calculate dimension
        calLength();
        setMeasuredDimension(width, height);
    }


    /**
     * c dots of diameter 2r with gaps between them need c*2r + (c-1)*gap pixels, so c =
     * (w+gap)/(2r+gap). Example: w=100, r=2, gap=3 gives 103/7 = 14 dots. getWidth() is still 0
     * before the first layout, so the call from onMeasure can yield no dots until onSizeChanged
     * reruns this with the real width.
     */
    private void calLength() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int gap = DEFAULT_GAP;
        int r = DEFAULT_RADIUS;
        int t = w + gap;
        int c = t * 1 / (r * 2 + gap);

        mLength = c;
        mRadius = r;
        configureBounds();
    }

    private void configureBounds() {
        // A zero max counts as empty. Any nonzero fraction fills at least one dot: 14 dots at 5%
        // gives (int)0.7 = 0, which is raised to 1.
        float p = mMax == 0 ? 0 : 1.0f * mProgress / mMax;
        if (p == 0) {
            mGreenCount = 0;
        } else {
            mGreenCount = Math.max(1, (int) (mLength * p));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            calLength();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dots are centred vertically, and the first centre sits one radius inside the left
        // padding.
        float cy = getHeight() / 2;
        float cx = getPaddingLeft() + mRadius;
        // Only mLength dots are drawn, so a fill count above mLength simply paints every dot in
        // the foreground colour.
        for (int i = 0; i < mLength; i++) {
            if (i < mGreenCount) {
                mProgressPaint.setColor(mFgColor);
            } else {
                mProgressPaint.setColor(mBgColor);
            }

            canvas.drawCircle(cx, cy, mRadius, mProgressPaint);
            cx += 2 * mRadius + DEFAULT_GAP;
        }
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        this.mMax = max;
        configureBounds();
        invalidate();
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        configureBounds();
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

}
