/*
 * Span that draws a fixed string and carries the id of the sentence it came from, which
 * StandardSpanGenerator sets.
 */
package com.solvilix.commons.reader.text;

import android.graphics.Canvas;
import android.view.View;

public class TextSpan extends Span {

    protected String text;
    protected String sentId;

    public TextSpan(String text) {
        this.text = text;
    }

    @Override
    public void draw(float left, float top, float right, float bottom, Canvas canvas, SpanPaint paint, final View view) {
        // drawText expects the baseline. ascent is negative, so top minus ascent places the
        // baseline so that the glyph tops sit at the box's top edge.
        canvas.drawText(text, left, top - paint.ascent(), paint);
    }

    @Override
    public String toString() {
        return text;
    }

    public String getSentId() {
        return sentId;
    }

    public void setSentId(String sentId) {
        this.sentId = sentId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The copy keeps the text, the sentence id and the width, so it lays out exactly like the
     * original.
     */
    @Override
    public Span copy() {
        TextSpan span = new TextSpan(this.text);
        span.sentId = this.sentId;
        span.width = this.width;
        return span;
    }
}
