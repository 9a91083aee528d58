/*
 * Draws a thin grey border over a LinearLayout after its children have drawn, so the lines sit on
 * top of them. setHiddenSides picks which of the four edges to skip and redraws.
 */
package com.solvilix.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout with a thin border on each side; any side can be hidden.
 */
public class BorderLinearLayout extends LinearLayout {

    private final Paint paint = new Paint();
    private boolean hideLeft, hideTop, hideRight, hideBottom;

    public BorderLinearLayout(Context context) {
        this(context, null);
    }

    public BorderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0xFFDDDDDD);
        // The stroke is at least one pixel and otherwise the display density, e.g. 3 pixels on a
        // density-3 screen and 1 on a density-0.75 screen.
        paint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
    }

    public void setHiddenSides(boolean left, boolean top, boolean right, boolean bottom) {
        hideLeft = left;
        hideTop = top;
        hideRight = right;
        hideBottom = bottom;
        // Requests a redraw so the new set of sides shows without waiting for another change.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the border lines stay visible above them.
        super.dispatchDraw(canvas);
        // Subtracting one keeps the right and bottom lines on the last pixel column and row; a
        // 100-pixel-wide view draws its right line at x 99.
        float w = getWidth() - 1;
        float h = getHeight() - 1;
        if (!hideLeft) canvas.drawLine(0, 0, 0, h, paint);
        if (!hideTop) canvas.drawLine(0, 0, w, 0, paint);
        if (!hideRight) canvas.drawLine(w, 0, w, h, paint);
        if (!hideBottom) canvas.drawLine(0, h, w, h, paint);
    }
}
