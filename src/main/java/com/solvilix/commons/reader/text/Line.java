package com.solvilix.commons.reader.text;

import android.graphics.Canvas;
import android.view.View;

/**
 * One laid-out row of the span reader (text, image or the finish row). Its height is set by the
 * layout (SpanUtils); draw paints it from (left, top).
 */
public class Line {

    private float height;

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void draw(float left, float top, Canvas canvas, SpanPaint paint, View view) {
    }
}
