/*
 * Lays out and draws a heading as one text item whose font size is the shared style's size times a
 * per-heading scale, with optional fake bold. fromHeadingSpec measures the width with the shared
 * text paint scaled up. Drawing uses the shared bold paint scaled the same way. Both restore the
 * paint's size afterwards because every item uses those paints. With the inherited highlight bit
 * set, the text is drawn span by span with marked spans over a rounded background; otherwise it is
 * drawn as one gray string.
 */
package com.solvilix.reader.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.solvilix.reader.R;
import com.solvilix.reader.model.ContentError;
import com.solvilix.reader.model.TextToken;
import com.solvilix.reader.model.annotation.HeadingAnnotation;
import com.solvilix.reader.session.AppContext;
import com.solvilix.reader.session.TextStyle;

public class HeadingText extends TextItem {

    /**
     * Multiplier on the shared paint's text size, applied both when measuring and when drawing.
     */
    public float scale;

    public boolean bold;

    public static HeadingText fromHeadingSpec(HeadingAnnotation spec) {
        Paint paint = TextStyle.getInstance().getTextPaint();

        HeadingText headingText = new HeadingText(spec.text, spec.source, spec.level, spec.scale);
        headingText.bold = spec.bold;

        // The shared paint is scaled only for this measurement and then put back; for example,
        // size 40 with scale 1.5 measures at 60 and returns to 40. Without the restore, every
        // later measurement would be scaled too. Height is the style's text height and ignores
        // scale.
        float previousTextSize = paint.getTextSize();
        paint.setTextSize(paint.getTextSize() * spec.scale);
        float width =  paint.measureText(spec.text);
        headingText.spans.addAll(spec.spans);
        headingText.width = (int) width;
        headingText.height = (int) TextStyle.getInstance().getTextHeight();
        paint.setTextSize(previousTextSize);

        return headingText;
    }

    public HeadingText(String text, String source, int level, float scale) {
        super(text, source, level);
        this.scale = scale;
        textColor =AppContext.getContext().getResources().getColor(R.color.color_666_gray);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int l, int t, int r, int b) {
        // Only the highlight bit is checked, so the underline bit has no effect on headings; the
        // third argument is used as the baseline y.
        if ((flags & (1 << 1)) == 1 << 1) {
            drawHighlightedSpans(canvas, t, r);
        } else {
            drawPlain(canvas, t, r);
        }
    }

    private void drawPlain(Canvas canvas, int t, int r) {
        Paint paint = TextStyle.getInstance().getBoldPaint();
        float previousTextSize = paint.getTextSize();
        paint.setTextSize(paint.getTextSize() * scale);
        if (bold) {
            paint.setFakeBoldText(true);
        }else{
            paint.setFakeBoldText(false);
        }
        textColor = AppContext.getContext().getResources().getColor(R.color.color_666_gray);
        paint.setColor(textColor);
        canvas.drawText(text, t, r, paint);
        paint.setTextSize(previousTextSize);

    }


    private void drawHighlightedSpans(Canvas canvas, int t, int r) {
        Paint paint = TextStyle.getInstance().getBoldPaint();
        float previousTextSize = paint.getTextSize();
        paint.setTextSize(paint.getTextSize() * scale);
        if (bold) {
            paint.setFakeBoldText(true);
        }else{
            paint.setFakeBoldText(false);
        }

        // x advances by each span's width at the scaled size, so spans sit end to end. Marked
        // spans get a background with no horizontal padding.
        float x = 0;
        for (int i = 0; i < spans.size(); i++) {
            TextToken span = spans.get(i);
            float spanWidth = paint.measureText(span.text);
            if (span instanceof ContentError) {
                Paint rectPaint = new Paint();
                rectPaint.setColor(backgroundColor);
                canvas.drawRoundRect(new RectF(t + x, r + paint.ascent(), t + x + spanWidth, r + paint.descent()), 5, 5, rectPaint);
                paint.setColor(textColor);
            } else {
                paint.setColor(AppContext.getContext().getResources().getColor(R.color.color_666_gray));
            }
            canvas.drawText(span.text, t + x, r, paint);
            x += spanWidth;
        }
        paint.setTextSize(previousTextSize);
    }
}
