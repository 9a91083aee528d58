/*
 * Extends the check-in calendar cell so that a highlighted day gets a circle under its content.
 * Highlighting is fixed at construction and decides only whether the circle is drawn.
 */
package com.solvilix.reader.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A day of PlanCalendarView: the check-in calendar's cell, which a highlighted day draws over a
 * circle painted with mHighLigtPaint.
 */
public class Cell extends com.solvilix.community.checkin.Cell {

    /**
     * Only anti-alias and subpixel flags are set here; its stroke width is subtracted from the
     * circle's radius.
     */
    protected Paint mHighLigtPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    private boolean highlighted;

    public Cell(int dayOfMonth, Rect rect, float size) {
        super(dayOfMonth, rect, size);
    }

    public Cell(int dayOfMonth, Rect rect, float size, boolean highlighted) {
        super(dayOfMonth, rect, size);
        this.highlighted = highlighted;
    }

    @Override
    protected void draw(Canvas canvas) {
        // The circle is drawn before super.draw, so the day's own drawing lands on top of it.
        if (highlighted) {
            // Half the shorter side minus the stroke width, e.g. a 40 by 50 bound with a stroke of
            // 2 gives a radius of 18.
            float radius = Math.min(mBound.width(), mBound.height()) / 2f - mHighLigtPaint.getStrokeWidth();
            canvas.drawCircle((mBound.left + mBound.right) / 2f, (mBound.top + mBound.bottom) / 2f, radius, mHighLigtPaint);
        }
        super.draw(canvas);
    }
}
