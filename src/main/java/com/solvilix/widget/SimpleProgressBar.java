/*
 * A horizontal progress bar view that stretches a drawable across the fraction progress/max of its
 * content width. It can draw a progress label, placed by a gravity setting, and a max label at the
 * right edge. The constructor reads the XML attributes. configureBounds recomputes the drawable's
 * bounds whenever the size, progress, max or drawable changes, and it clamps the width so the
 * labels still fit. onDraw then paints the drawable and the labels inside the padded content box.
 */
package com.solvilix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.solvilix.R;
import com.solvilix.util.UiUtil;

public class SimpleProgressBar extends View {

    /**
     * A scratch Rect reused by onMeasure and onDraw for text bounds; every getTextBounds call
     * overwrites it.
     */
    private Rect r = new Rect();

    private static final String TAG = "SimpleProgressBar";

    /**
     * 默认文字颜色
     */
    private static final int DEFAULT_FOREGROUND_COLOR = Color.BLACK;

    /**
     * Passed unscaled as the default for getDimension, which returns pixels, so the default size
     * is 14px, not 14sp.
     */
    private static final float DEFAULT_TEXT_SIZE = 14;

    /**
     * 当前进度
     */
    private int mProgress;


    /**
     * Set to 3dp in the constructor and applied on both sides of each label, both when placing it
     * and when reserving room for it.
     */
    private int mTextPadding;
    private Paint mMaxPaint;
    private Paint mProgressPaint;

    private boolean mDrawProgressText;
    private boolean mDrawMaxText;

    /**
     * A format pattern with one int argument, applied only to the progress label. A pattern such
     * as "%d%%" turns 40 into "40%". When it is null the plain number is shown, and the max label
     * is never decorated.
     */
    private String textDecorate;

    /**
     * 总进度
     */
    private int mMax;

    /**
     * 进度条图片
     */
    private Drawable mProgressDrawable;
    /**
     * The resource id behind the current drawable. It is 0 when the drawable was set directly,
     * because setProgressDrawable resets it.
     */
    private int mProgressDrawableResource;

    private static final int PROGRESS_TEXT_GRAVITY_LEFT = 1;
    private static final int PROGRESS_TEXT_GRAVITY_RIGHT = 2;
    private static final int PROGRESS_TEXT_GRAVITY_CENTER = 3;
    /**
     * needToDrawMax and configureBounds compare against the literal 4, so this constant must keep
     * that value.
     */
    private static final int PROGRESS_TEXT_GRAVITY_TO_RIGHT = 4;

    private int mProgressTextGravity;

    public SimpleProgressBar(Context context) {
        this(context, null, 0);
    }

    public SimpleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleProgressBar);

        try {
            mProgress = a.getInteger(R.styleable.SimpleProgressBar_spbProgress, 0);
            mMax = a.getInteger(R.styleable.SimpleProgressBar_spbMax, 100);

            int prgColor = a.getColor(R.styleable.SimpleProgressBar_spbProgressTextColor, DEFAULT_FOREGROUND_COLOR);

            int maxColor = a.getColor(R.styleable.SimpleProgressBar_spbMaxTextColor, DEFAULT_FOREGROUND_COLOR);

            float prgTextSize = a.getDimension(R.styleable.SimpleProgressBar_spbProgressTextSize, DEFAULT_TEXT_SIZE);
            float maxTextSize = a.getDimension(R.styleable.SimpleProgressBar_spbMaxTextSize, DEFAULT_TEXT_SIZE);

            mTextPadding = UiUtil.dip(context,3);

            mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mProgressPaint.setColor(prgColor);
            mProgressPaint.setTextSize(prgTextSize);

            mMaxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mMaxPaint.setColor(maxColor);
            mMaxPaint.setTextSize(maxTextSize);

            Drawable d = a.getDrawable(R.styleable.SimpleProgressBar_spbProgressDrawable);

            // At construction the width is still 0, the draw flags are false and the gravity is 0,
            // so the bounds computed here are provisional. onSizeChanged computes the real ones
            // once the view is laid out.
            setProgressDrawable(d);

            setDrawMaxText(a.getBoolean(R.styleable.SimpleProgressBar_spbDrawMaxText, true));
            setDrawProgressText(a.getBoolean(R.styleable.SimpleProgressBar_spbDrawProgressText, true));

            setProgressTextGravity(a.getInt(R.styleable.SimpleProgressBar_spbProgressTextGravity, PROGRESS_TEXT_GRAVITY_RIGHT));

            textDecorate = a.getString(R.styleable.SimpleProgressBar_spbTextDecorate);
        } finally {
            // Recycled in finally so the TypedArray goes back to the pool even if reading an
            // attribute throws.
            a.recycle();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = getPaddingLeft();
        int height = getPaddingTop();

        // Any mode other than EXACTLY, AT_MOST included, ignores the offered size and uses the
        // computed one.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Without an exact width: 160dp for the bar plus room for two labels, each as wide as
            // the wider of the decorated max progress text and the max text; at density 2 with 20
            // px labels that is 320 + 40 + left and right padding.
            width += UiUtil.dip(getContext(), 160);

            int textLen = (int) Math.max(Math.ceil(mProgressPaint.measureText(getProgressString(mMax))), Math.ceil(mMaxPaint.measureText(getMaxString())));

            width += textLen * 2;
            width += getPaddingRight();
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // The natural height is the height of the max text's bounds measured with the progress
            // paint, plus vertical padding.
            mProgressPaint.getTextBounds(getMaxString(), 0, getMaxString().length(), r);
            height += r.height();
            height += getPaddingBottom();
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without a drawable nothing is painted at all, not even the labels.
        if (mProgressDrawable != null) {
            final int saveCount = canvas.getSaveCount();

            canvas.save();
            // The drawable bounds start at 0,0, so translating by the padding puts both the bar
            // and the label coordinates into the content box.
            canvas.translate(getPaddingLeft(), getPaddingTop());

            mProgressDrawable.draw(canvas);

            final Rect d = mProgressDrawable.getBounds();

            // 画左进度
            if (needToDrawProgress()) {

                final String str = getProgressString();

                mProgressPaint.getTextBounds(str, 0, str.length(), r);

                int x=0;

                // Unknown gravity values fall through to the left case. For a bar spanning 0..200,
                // text 30px wide and padding 6: CENTER gives x=85, RIGHT gives 164, LEFT gives 6
                // and TO_RIGHT gives 206, just past the bar's end.
                switch (getProgressTextGravity()) {

                    case PROGRESS_TEXT_GRAVITY_CENTER:
                        x = d.left + (d.width() - r.width()) / 2;
                        break;
                    case PROGRESS_TEXT_GRAVITY_RIGHT:
                        x = d.left + d.width() - r.width()-mTextPadding;
                        break;
                    case PROGRESS_TEXT_GRAVITY_LEFT:
                    default:
                        x = d.left+mTextPadding;
                        break;
                    case PROGRESS_TEXT_GRAVITY_TO_RIGHT:
                        x = d.right + mTextPadding;
                        break;

                }

                // Centers the text bounds vertically in the bar. With a bar 40 high and text 20
                // high the baseline is at 30.
                int y = (d.height() + r.height()) / 2;

                canvas.drawText(str, x, y, mProgressPaint);
            }

            if (needToDrawMax()) {

                final String str = getMaxString();

                mMaxPaint.getTextBounds(str, 0, str.length(), r);

                // The max label is right-aligned to the content width, independent of how far the
                // bar reaches.
                int x = getContentWidth() - r.width()-mTextPadding;
                int y = (d.height() + r.height()) / 2;

                canvas.drawText(str, x, y, mMaxPaint);
            }

            // Restores to the count taken before save(), which also undoes the translate.
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * At progress 0 there is no bar to sit on, so the progress label is hidden.
     */
    private boolean needToDrawProgress() {
        return isDrawProgressText() && getProgress() != 0;
    }

    private boolean needToDrawMax() {
        // The max label is hidden when progress has reached max, and when the progress label sits
        // to the right of the bar and takes that space.
        return isDrawMaxText() && getProgress() != mMax && getProgressTextGravity() != 4;
    }

    /**
     * Sets the drawable bounds to the scaled width, clamped between minW and maxW. minW keeps an
     * inside progress label fitting on the bar. maxW leaves room on the right for the max label
     * or, with gravity 4, for the outside progress label. For content width 300, a 30px max label
     * and padding 6, maxW is 258, so progress 95/100 (285) becomes 258. The minW check runs first,
     * so if minW exceeds maxW the bar takes minW.
     */
    private void configureBounds() {

        if (mProgressDrawable != null) {

            int w = calProgressLen();

            int minW = 0;
            int maxW = getContentWidth();

            // A zero width, meaning progress or max is 0, skips clamping, so an empty bar stays
            // empty instead of being widened to fit a label.
            if (w != 0) {

                if (needToDrawProgress() && getProgressTextGravity() != 4) {
                    minW = (int) mProgressPaint.measureText(getProgressString()) + mTextPadding * 2;
                }

                if (needToDrawMax()) {
                    maxW = (int) (getContentWidth() - (mMaxPaint.measureText(getMaxString()) + mTextPadding * 2));
                } else if (getProgressTextGravity() == 4) {
                    maxW = (int) (getContentWidth() - (mProgressPaint.measureText(getProgressString()) + mTextPadding * 2));
                }

                if (w < minW) {
                    w = minW;
                } else if (w > maxW) {
                    w = maxW;
                }

            }

            // The height always fills the content height; only the width tracks progress.
            mProgressDrawable.setBounds(0, 0, w, getHeight() - getPaddingTop() - getPaddingBottom());
        }
    }



    private int getContentWidth() {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * 计算进度宽度
     *
     * @return
     */
    private int calProgressLen() {

        int len = 0;

        if (mMax != 0 && mProgress != 0) {

            int mw = getContentWidth();

            float p = 1.0f * mProgress / mMax;
            len = (int) (mw * p);

            Log.d(TAG, "getPrgLen_mw:" + mw);
            Log.d(TAG, "getPrgLen_max:" + mMax);
            Log.d(TAG, "getPrgLen_v:" + mProgress);
            Log.d(TAG, "getPrgLen:" + len);

        }

        return len;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Bounds depend on getWidth(), so this is where they first get real values after layout.
        if (w != oldw || h != oldh) {
            configureBounds();

            invalidate();
        }
    }

    public void setProgressColor(int color) {
        setProgressDrawable(new ColorDrawable(color));
    }

    public void setProgressDrawableResource(int resid) {

        // A resid of 0 always clears the drawable, and a repeat of the current non-zero id does
        // nothing.
        if (resid == 0 || resid != mProgressDrawableResource) {

            Drawable d = null;

            if (resid != 0) {
                d = getResources().getDrawable(resid);
            }

            setProgressDrawable(d);

            // Stored after setProgressDrawable, because that call resets the field to 0.
            mProgressDrawableResource = resid;
        }
    }

    public void setProgressDrawable(Drawable d) {

        // Setting the same drawable again is a no-op. Otherwise the old one is detached from
        // callbacks and its scheduled animations are removed, and the new one is attached with
        // this view's current state and visibility.
        if (d != mProgressDrawable) {

            mProgressDrawableResource = 0;

            if (mProgressDrawable != null) {
                mProgressDrawable.setCallback(null);
                unscheduleDrawable(mProgressDrawable);
            }

            if (d != null) {
                d.setCallback(this);
                if (d.isStateful()) {
                    d.setState(getDrawableState());
                }
                d.setVisible(getVisibility() == VISIBLE, false);

                mProgressDrawable = d;
            } else {
                mProgressDrawable = null;
            }

            configureBounds();

            invalidate();

        }
    }

    public int getProgress() {
        return mProgress;
    }

    public String getProgressString() {
        return getProgressString(mProgress);
    }

    /**
     * 获取显示装饰的progress字符串
     * @param p
     * @return
     */
    private String getProgressString(int p) {
        return (textDecorate != null) ? String.format(textDecorate, p) : Integer.toString(p);
    }

    /**
     * The value is not clamped to 0..max; configureBounds limits only the drawn width.
     */
    public void setProgress(int value) {
        mProgress = value;

        configureBounds();
        invalidate();
    }

    public int getMax() {
        return mMax;
    }


    public String getMaxString() {
        return Integer.toString(mMax);
    }

    /**
     * A max of 0 makes calProgressLen return 0, so the bar is empty whatever the progress.
     */
    public void setMax(int max) {
        mMax = max;

        configureBounds();
        invalidate();
    }

    public int getProgressTextColor() {
        return mProgressPaint.getColor();
    }

    /**
     * The paint setters neither recompute bounds nor invalidate, so a new color or size shows on
     * the next redraw, and label room is recalculated only on the next configureBounds call.
     */
    public void setProgressTextColor(int color) {
        mProgressPaint.setColor(color);
    }

    public int getMaxTextColor() {
        return mMaxPaint.getColor();
    }

    public void setMaxTextColor(int color) {
        mMaxPaint.setColor(color);
    }

    public float getProgressTextSize() {
        return mProgressPaint.getTextSize();
    }

    public void setProgressTextSize(float textSize) {
        mProgressPaint.setTextSize(textSize);
    }

    public float getMaxTextSize() {
        return mMaxPaint.getTextSize();
    }

    public void setMaxTextSize(float textSize) {
        mMaxPaint.setTextSize(textSize);
    }

    public int getProgressTextGravity() {
        return mProgressTextGravity;
    }

    /**
     * A changed gravity or draw flag affects clamping only after the next configureBounds,
     * triggered by a size, progress, max or drawable change.
     */
    public void setProgressTextGravity(int mProgressTextGravity) {
        this.mProgressTextGravity = mProgressTextGravity;
    }

    public boolean isDrawMaxText() {
        return mDrawMaxText;
    }

    public void setDrawMaxText(boolean mDrawMaxText) {
        this.mDrawMaxText = mDrawMaxText;
    }

    public boolean isDrawProgressText() {
        return mDrawProgressText;
    }

    public void setDrawProgressText(boolean mDrawProgressText) {
        this.mDrawProgressText = mDrawProgressText;
    }
}
