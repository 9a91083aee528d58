/*
 * Custom View that draws a list of TextLines stacked from top to bottom and maps touches back to
 * the clickable Span under the finger. onDraw is where each line gets its top and bottom, so
 * hit-testing only works after the view has drawn the current lines. onMeasure takes its height
 * from SpanPaint.countHeight when the width spec is exact. onTouchEvent remembers the span and
 * position at ACTION_DOWN, and on ACTION_UP or ACTION_CANCEL reports a release, a cancel or an
 * outside click to the SpanTouchListener, if one is set.
 */
package com.solvilix.commons.reader.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solvilix.commons.reader.span.listener.SpanTouchListener;

import java.util.ArrayList;
import java.util.List;

public class SpanView extends View {

    /**
     * Lines in drawing order. findLine's binary search relies on their tops rising, and the way
     * onDraw assigns them ensures that.
     */
    private List<TextLine> mLines = new ArrayList<TextLine>();
    private SpanPaint mSpanPaint;

    /**
     * Filled with the box of the span hit at ACTION_DOWN; every listener callback receives this
     * rect, including release and cancel.
     */
    private RectF cRect = new RectF();
    /**
     * Scratch box for the span lookup at ACTION_UP; its contents are not passed to any listener.
     */
    private RectF uRect = new RectF();

    /**
     * Position of the last down, compared with the up position to detect a tap outside any span.
     */
    private float[] cachePos = new float[2];
    /**
     * Span pressed at the last down, or null; it is not cleared after up or cancel, only replaced
     * at the next down.
     */
    private Span cacheTouchSpan;

    public SpanView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setWillNotDraw(false);
    }

    public SpanView(Context context, SpanPaint spanPaint) {
        super(context, null, 0);
        mSpanPaint = spanPaint;
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        int width;
        // Only an exact width spec gets the height computed from the content; any other mode falls
        // back to the default View measurement.
        int specModeH = MeasureSpec.getMode(widthMeasureSpec);
        // get the view mode
        if (specModeH == MeasureSpec.EXACTLY){
            width = MeasureSpec.getSize(widthMeasureSpec);
            // Rounded up to whole pixels. The height covers the lines, line spacing and paragraph
            // spacing, but not the padding.
            height = (int) Math.ceil(countContentHeight());
            // set the specify length and height
            setMeasuredDimension(width,height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // text draw start point
        float left_draw = getPaddingLeft();
        float top_draw = getPaddingTop();
        for (int i = 0; i < mLines.size(); i ++){
            TextLine line = mLines.get(i);
            // Records each line's position in view coordinates for findLine; until the first draw,
            // every line's top and bottom read as 0.
            line.setTop(top_draw);
            line.setBottom(top_draw + line.getHeight());
            line.draw(left_draw, top_draw, canvas, mSpanPaint, this);
            // Moves down by this line's own height plus lineSpace, and adds paraSpace after a
            // paragraph's last line, matching the terms that countHeight sums.
            top_draw += line.getHeight() + mSpanPaint.getLineSpace();
            if (line.isParaLastLine())
                // if the last line move para space
                top_draw += mSpanPaint.getParaSpace();
        }
    }

    /**
     * @return the content layout height
     */
    private float countContentHeight(){
        return mSpanPaint.countHeight(getLineCount(), getParaCount());
    }

    /**
     * Counts lines marked as a paragraph's last line; each one adds one paraSpace to the measured
     * height.
     */
    public int getParaCount() {
        int count = 0;
        for (int i = 0; i < mLines.size(); i++) {
            if (mLines.get(i).isParaLastLine()) count++;
        }
        return count;
    }

    private int getLineCount(){
        return mLines.size();
    }

    /**
     * Notifies the listener that a span was pressed.
     */
    private void spanPressed(SpanView view, Span span, RectF rectF, Line line) {
        d("spanPressed: span: " + span + ", rect: " + rectF);
        if (null != getOnSpanTouchListener()) {
            getOnSpanTouchListener().onSpanPressed(view, span, rectF, line);
        }
    }

    private void spanReleased(SpanView view, Span span, RectF rectF) {
        d("spanReleased: span: " + span + ", rect: " + rectF);
        if (null != getOnSpanTouchListener()) {
            getOnSpanTouchListener().onSpanReleased(view, span, rectF);
        }
    }

    private void spanCancel(SpanView view, Span span, RectF rectF) {
        d("spanCancel: span: " + span + ", rect: " + rectF);
        if (null != getOnSpanTouchListener()) {
            getOnSpanTouchListener().onSpanCancel(view, span, rectF);
        }
    }

    private void clickOutSide(SpanView view, RectF rectF) {
        d("clickOutSide");
        if (null != getOnSpanTouchListener()) {
            getOnSpanTouchListener().onClickOutSide(view, rectF);
        }
    }

    private SpanTouchListener mOnSpanTouchListener;

    public SpanTouchListener getOnSpanTouchListener() {
        return mOnSpanTouchListener;
    }

    public void setOnSpanTouchListener(SpanTouchListener mOnSpanTouchListener) {
        this.mOnSpanTouchListener = mOnSpanTouchListener;
    }

    /**
     * Largest movement in pixels, on each axis separately, that an up with no pressed span may
     * have and still count as a click outside.
     */
    private final float CLICK_THRESHOLD = 10;

    /**
     * Only the action codes for down, up and cancel are handled; moves and any other actions fall
     * through.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            cachePos[0] = motionEvent.getX();
            cachePos[1] = motionEvent.getY();
            // findSpan fills all four edges of cRect for a clickable hit. findLine then sets the
            // same line's top and bottom again, and its result is passed on only when a span was
            // hit.
            Span span = findSpan(motionEvent.getX(), motionEvent.getY(), cRect);
            Line line = findLine(motionEvent.getX(), motionEvent.getY(), cRect);
            cacheTouchSpan = span;
            if (null != span) {
                spanPressed(this, span, cRect, line);
            }
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            Span span = findSpan(motionEvent.getX(), motionEvent.getY(), uRect);
            // A release is reported only when the up lands on the very span that was pressed;
            // landing anywhere else cancels it, still reported with the pressed span's box.
            if (null != cacheTouchSpan) {
                if (cacheTouchSpan == span) {
                    spanReleased(this, span, cRect);
                } else {
                    spanCancel(this, cacheTouchSpan, cRect);
                }
            } else {
                // With no pressed span, a tap that moved at most CLICK_THRESHOLD in both x and y
                // counts as a click outside; a larger move reports nothing.
                if (Math.abs(cachePos[0] - motionEvent.getX()) <= CLICK_THRESHOLD &&
                        Math.abs(cachePos[1] - motionEvent.getY()) <= CLICK_THRESHOLD) {
                    clickOutSide(this, cRect);
                }
            }
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            if (null != cacheTouchSpan) {
                spanCancel(this, cacheTouchSpan, cRect);
            }
        }
        // Returning true for every event, the down included, keeps the later up and cancel events
        // coming to this view.
        return true;
    }

    /**
     * Walks the spans of the hit line from left to right, subtracting their widths until x falls
     * inside one. Example: with widths 30, 5 and 40 and x at 50 after padding, x becomes 20 and
     * then 15 and lands in the third span, whose box starts at left padding + 35. A hit on a span
     * that is not clickable, or an x past the last span, gives null.
     */
    private Span findSpan(float x, float y, RectF rect){
        if (x < getPaddingLeft() || x > getWidth() - getPaddingRight())
            return null;
        // From here on, x is relative to the padded content area. y stays in view coordinates,
        // as onDraw stores the line tops there.
        x = x - getPaddingLeft();
        if (y < getPaddingTop())
            return null;
        rect.left = getPaddingLeft();
        rect.top = getPaddingTop();
        TextLine line = findLine(x, y, rect);
        if (line != null) {
            // find in the line ,find the span touched
            for (Span span: line.getSpans()) {
                // The test is <=, so a touch exactly on the border between two spans goes to the
                // earlier one.
                if (x <= span.width) {
                    rect.right = rect.left + span.width;
                    return span.isClickable() ? span : null;
                } else {
                    rect.left += span.width;
                    x -= span.width;
                }
            }

        }
        return null;
    }

    // find the line touched
    private TextLine findLine(float x, float y, RectF rect){
        int low = 0;
        int high = mLines.size() - 1;
        int middle ;
        while( low <= high){
            middle = (low + high)/2 ;
            if(mLines.get(middle).getTop() <= y && mLines.get(middle).getBottom() >= y){
                // The line top is already in view coordinates (onDraw starts at paddingTop).
                rect.top = mLines.get(middle).getTop();
                rect.bottom = mLines.get(middle).getBottom();
                return mLines.get(middle);
            }
            else if ( y > mLines.get(middle).getBottom()) {
                // low --> middle
                low = middle + 1;
            }
            else if (y <= mLines.get(middle).getTop()){
                // middle --> high
                high = middle - 1;
            }
        }
        return null;
    }

    /**
     * Adds the given lines after the current ones instead of replacing them. Neither this nor
     * setmLines triggers a new measure or draw.
     */
    public void setLines(List<TextLine> lines) {
        this.mLines.addAll(lines);
    }

    public List<TextLine> getLines() {
        return mLines;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show up in this view.
     */
    public void setmLines(List<TextLine> lines) {
        this.mLines = lines;
    }


    private static final String TAG = SpanView.class.getSimpleName();
    private static void d(String message) {
        Log.d(TAG, "[SpanView] " + message);
    }
}
