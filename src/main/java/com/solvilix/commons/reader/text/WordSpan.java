/*
 * A clickable word in laid-out text that keeps its character offset in the full text. Before the
 * inherited text drawing it can paint a pressed-state background, a dashed underline, or both.
 * Selection draws the background and then switches to a white anti-aliased copy of the paint, so
 * only this word's text changes colour.
 */
package com.solvilix.commons.reader.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvilix.reader.commons.R;

public class WordSpan extends TextSpan {

    /**
     * Dash pattern used only by the underline: 5 units drawn, then 5 skipped, starting at phase 0.
     */
    private static final DashPathEffect EFFECT = new DashPathEffect(new float[] { 5, 5 }, 0);

    /**
     * One static path shared by every instance; drawUnderLine resets it before each use so no
     * earlier segment is drawn again.
     */
    private static final Path path = new Path();

    /*
     * 本全文的索引
     */
    private int offset;

    /**
     * 是否画背景
     */
    private boolean select;

    private boolean drawUnderLine;

    /**
     * 下划线颜色
     */
    private int underLineColor;

    public WordSpan(String text, int offset) {
        super(text);
        this.offset = offset;
        this.select = false;
        this.drawUnderLine = false;
        this.underLineColor = Color.RED;
    }

    @Override
    public void draw(float x, float y, float w, float h, Canvas canvas, SpanPaint paint, View view) {
        if (select) {
            drawBackground(x, y, w, h, canvas, paint, view);
            // The copy leaves the caller's paint unchanged, so the white colour affects only this
            // span; the underline below is drawn with this copy.
            paint = new SpanPaint(paint);
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
        }
        if (drawUnderLine) {
            drawUnderLine(x, y, w, h, canvas, paint, view);
        }
        super.draw(x, y, w, h, canvas, paint, view);
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    public void drawBackground(
        float x, float y, float w, float h, Canvas canvas, SpanPaint paint, View view) {
        Drawable d = view.getResources().getDrawable(R.drawable.bg_span_press);
        // The code treats w and h as the right and bottom edges, not sizes; the box grows by one
        // pixel on each side and shifts three pixels down.
        d.setBounds((int) (x - 1), (int) (y + 3), (int) (w + 1), (int) (h + 3));
        d.draw(canvas);
    }

    public void drawUnderLine(
        float x, float y, float w, float h, Canvas canvas, SpanPaint paint, View view) {
        // The paint also draws the text, so its colour, path effect and style are saved here and
        // restored at the end.
        int color = paint.getColor();
        PathEffect effect = paint.getPathEffect();
        Paint.Style style = paint.getStyle();
        paint.setColor(getUnderLineColor());
        paint.setPathEffect(EFFECT);
        paint.setStyle(Paint.Style.STROKE);
        path.reset();
        // Android reports ascent as a negative number, so the line lies the ascent's size plus two
        // pixels below y, running from x to w.
        path.moveTo(x, y - paint.ascent() + 2);
        path.lineTo(w, y - paint.ascent() + 2);
        canvas.drawPath(path, paint);
        paint.setStyle(style);
        paint.setPathEffect(effect);
        paint.setColor(color);
    }

    @Override
    public Span copy() {
        // Builds a separate span carrying the same offset, sentence id, measured width, selection
        // and underline settings.
        WordSpan span = new WordSpan(this.text, offset);
        span.sentId = this.sentId;
        span.width = this.width;
        span.select = this.select;
        span.drawUnderLine = this.drawUnderLine;
        span.underLineColor = this.underLineColor;
        return span;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isDrawUnderLine() {
        return drawUnderLine;
    }

    public void setDrawUnderLine(boolean drawUnderLine) {
        this.drawUnderLine = drawUnderLine;
    }

    public int getUnderLineColor() {
        return underLineColor;
    }

    public void setUnderLineColor(int underLineColor) {
        this.underLineColor = underLineColor;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isSelect() {
        return select;
    }
}
