/*
 * Abstract base for a laid-out block of fixed width and height with an optional baseline and a
 * list of child items; subclasses supply drawing and their element array, and fits checks for
 * horizontal room.
 */
package com.solvilix.reader.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public abstract class Block {
    public int width;
    public int height;
    public float ratio;
    public int paddingStart = 2;
    public int paddingEnd = 2;

    public List<LayoutItem> children = new ArrayList<>();

    protected float baseline;

    public void setHeight(int height) {
        this.height = height;
    }


    public Block(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * baseline stays 0 when the two-argument constructor is used.
     */
    public Block(int width, int height, float baseline) {
        this(width, height);
        this.baseline = baseline;
    }

    public float getBaseline() {
        return baseline;
    }

    public int getHeight() {
        return height;
    }

    public abstract void draw(Canvas canvas, Paint paint,
                              int textWidth, int paddingTop,
                              int lineHeight, int paddingBottom);

    /**
     * Usable width excludes both paddings: width 100 with the default 2 + 2 leaves 96, so at
     * position 90 a length of 6 fits but 7 does not.
     */
    public boolean fits(float position, float length) {
        return (position + length) <= width - paddingStart - paddingEnd;
    }

    public abstract LayoutItem[] getElements();

}
