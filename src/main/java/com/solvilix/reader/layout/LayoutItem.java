package com.solvilix.reader.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Base of everything placed on a line. width and height are in pixels. continued is set on pieces
 * produced by splitting text.
 */
abstract public class LayoutItem {
    public int width;
    public int height;
    public boolean continued;
    /**
     * Draw self on canvas.
     *
     * @param paint   paint to be used.
     * @param l       top of the line.
     * @param t       left of the item.
     * @param b       baseline of the item.
     * @param r       right of the item.
     */
    abstract public void draw(Canvas canvas, Paint paint,  int l, int t, int b, int r);
}
