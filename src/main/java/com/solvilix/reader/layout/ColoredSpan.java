/*
 * A word item that can switch from its normal drawing to a per-word highlight colour. create
 * measures the word with the shared text paint for the width, takes the shared text height, and
 * copies the tokens and the colour.
 */
package com.solvilix.reader.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvilix.reader.model.item.WordHighlight;
import com.solvilix.reader.session.TextStyle;

// 彩色单词
public class ColoredSpan extends TextItem {

    public int highlightColor;

    private boolean highlighted = false;

    public ColoredSpan(String source, String text, int offset) {
        super(source, text, offset);
    }

    public void setColorHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public static ColoredSpan create(WordHighlight item) {
        float lineWidth = TextStyle.getInstance().getTextPaint().measureText(item.word);
        ColoredSpan span = new ColoredSpan(item.word, item.source, item.offset);
        span.spans.addAll(item.tokens);
        span.width = (int)lineWidth;
        span.height = (int)TextStyle.getInstance().getTextHeight();
        span.highlightColor = item.color;

        return span;
    }

    @Override
    public void reset() {
        super.reset();
        // Clears the colour highlight so a reused item draws normally again.
        setColorHighlighted(false);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int lineWidth, int left, int top, int textOffset) {
        int originalTextColor = paint.getColor();
        if (highlighted) {
            // Highlighted text is drawn at left and top only; lineWidth and textOffset are not
            // used on this path.
            paint.setColor(highlightColor);
            canvas.drawText(this.text, left, top, paint);
            // Restores the paint's colour so items drawn after this one keep their own colour.
            paint.setColor(originalTextColor);
        } else {
            super.draw(canvas, paint, lineWidth, left, top, textOffset);
        }
    }



}
