/*
 * Draws a day number centred in its bounds with its own paint; subclasses change the paint colour
 * and draw their backgrounds before calling draw.
 */
package com.solvilix.community.checkin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Cell {

    protected Rect mBound = null;
    protected int mDayOfMonth = 1;
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

    private float dx;
    private float dy;

    public Cell(int dayOfMonth, Rect rect, float size) {
        mDayOfMonth = dayOfMonth;
        mBound = rect;
        mPaint.setTextSize(size);
        mPaint.setColor(Color.BLACK);
        initTextOffset();
    }

    /**
     * The centring offsets depend on the text size and the digits, so this must run again if
     * either one changes.
     */
    protected void initTextOffset(){
        dx = mPaint.measureText(String.valueOf(mDayOfMonth))/2;
        dy = (-mPaint.ascent() - mPaint.descent())/2;
    }


    protected void draw(Canvas canvas) {
        canvas.drawText(String.valueOf(mDayOfMonth), (mBound.left + mBound.right)/2 - dx, (mBound.top+mBound.bottom)/2 + dy, mPaint);
    }

    public int getDayOfMonth() {
        return mDayOfMonth;
    }

    /**
     * Rect.contains includes the left and top edges but not the right and bottom, so two touching
     * cells never both claim a border point.
     */
    public boolean hitTest(int x, int y) {
        return mBound.contains(x, y);
    }

    public Rect getBound() {
        return mBound;
    }

    @Override
    public String toString() {
        return String.valueOf(mDayOfMonth) + "(" + mBound.toString() + ")";
    }

}
