/*
 * A word item drawn as plain text; create measures the annotation's word with the shared text
 * paint for the width and takes the shared text height.
 */
package com.solvilix.reader.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvilix.reader.model.annotation.WordAnnotation;
import com.solvilix.reader.session.TextStyle;

public class PlainSpan extends TextItem {

    public PlainSpan(String source, String text, int offset) {
        super(source, text, offset);
    }

    public static PlainSpan create(WordAnnotation annotation) {
        float lineWidth = TextStyle.getInstance().getTextPaint().measureText(annotation.word);
        PlainSpan span = new PlainSpan(annotation.word, annotation.source, annotation.offset);
        span.spans.addAll(annotation.tokens);
        span.width = (int)lineWidth;
        span.height = (int)TextStyle.getInstance().getTextHeight();

        return span;
    }

    @Override
    public void draw(Canvas canvas, Paint textPaint, int lineWidth, int left, int top, int textOffset) {
        // Draws at left and top in the paint's current colour; lineWidth and textOffset are not
        // used.
        canvas.drawText(this.text, left, top, textPaint);
    }
}
