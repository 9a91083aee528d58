/*
 * Draws the selection lines behind a WheelView. It reads the wheel's width, row height, offset and
 * paint on every draw, so it follows the wheel's current sizes.
 */
package com.solvilix.biz.checkin.reminder;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * WheelView's background: a line above and below the middle (selected) row, across the middle
 * two thirds of the wheel's width.
 */
class WheelBackgroundDrawable extends Drawable {

    private final WheelView wheel;

    WheelBackgroundDrawable(WheelView wheel) {
        this.wheel = wheel;
    }

    @Override
    public void draw(Canvas canvas) {
        float left = wheel.screenWidth / 6f;
        float right = wheel.screenWidth * 5 / 6f;
        // The selected row lies offset rows from the top. For example, with itemHeight 40 and
        // offset 1, the two lines fall at y 40 and 80.
        float top = wheel.itemHeight * wheel.offset;
        float bottom = wheel.itemHeight * (wheel.offset + 1);
        canvas.drawLine(left, top, right, top, wheel.linePaint);
        canvas.drawLine(left, bottom, right, bottom, wheel.linePaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
