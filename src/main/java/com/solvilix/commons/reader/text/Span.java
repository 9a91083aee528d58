/*
 * Base unit of a line. Its public width is used by TextLine to place it and by SpanView to
 * hit-test it. By default draw does nothing and the span is not clickable, while copy must be
 * supplied by each subtype.
 */
package com.solvilix.commons.reader.text;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public abstract class Span {

    public float width;

    public void draw(float left, float top, float right, float bottom, Canvas canvas, SpanPaint paint, View view) {}

    public boolean isClickable() {
        return false;
    }

    public void onTouch(MotionEvent motionEvent) {}

    public abstract Span copy();
}
