/*
 * Line made of an ordered list of Spans drawn from left to right, each one starting where the
 * previous span's width ends. It also stores the top and bottom that SpanView assigns while
 * drawing, which the touch lookup uses later, and a flag marking a paragraph's last line, which
 * adds paragraph spacing after it.
 */
package com.solvilix.commons.reader.text;

import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TextLine extends Line {

    private List<Span> spans = new ArrayList<Span>();
    private float top;
    private float bottom;

    private boolean paraLastLine = false;

    /**
     * Copies the given spans into the line's own list; a null argument gives an empty line.
     */
    public TextLine(List<Span> spans) {
        if (spans != null) {
            this.spans.addAll(spans);
        }
    }

    @Override
    public void draw(float left, float top, Canvas canvas, SpanPaint paint, View view) {
        // Each span's box runs from its left edge to left plus its width, and from top to top plus
        // the paint's line height. For example, widths 30 and 5 drawn from left 10 give the boxes
        // 10–40 and 40–45.
        float right = left;
        float bottom = top + paint.getLineHeight();
        for (Span i : spans) {
            right += i.width;
            i.draw(left, top, right, bottom, canvas, paint, view);
            left = right;
        }
    }

    public List<Span> getSpans() {
        return spans;
    }

    /**
     * Unlike the constructor, this keeps the caller's list itself rather than a copy.
     */
    public void setSpans(List<Span> spans) {
        this.spans = spans;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public boolean isParaLastLine() {
        return paraLastLine;
    }

    public void setParaLastLine(boolean paraLastLine) {
        this.paraLastLine = paraLastLine;
    }

    /**
     * Joins the spans' text with no separator; Space spans supply the " " between words.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Span span : spans) {
            builder.append(span);
        }
        return builder.toString();
    }
}
