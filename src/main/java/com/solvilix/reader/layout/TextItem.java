/*
 * A run of text laid out as one item, holding the string, its measured size, a list of spans and
 * flag bits that decide how draw renders it. fromTextSpec measures with the shared text paint, and
 * the setters flip the bits that draw checks. Highlighted items paint each ContentError span over
 * a rounded backgroundColor box. Underlined items draw a line in highlightColor under those spans,
 * and plain items draw the whole string in gray.
 */
package com.solvilix.reader.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.solvilix.reader.R;
import com.solvilix.reader.model.ContentError;
import com.solvilix.reader.model.TextToken;
import com.solvilix.reader.model.annotation.TextPart;
import com.solvilix.reader.session.AppContext;
import com.solvilix.reader.session.TextStyle;

import java.util.ArrayList;
import java.util.List;

public class TextItem extends LayoutItem  {
    /*
    flag bits:
    1:  highlighted
    2:  underlined
    */
    protected int flags;
    public boolean underlined;
    protected String text;
    protected String source;
    protected int level;
    /**
     * Only the highlighted and underlined modes draw these; the plain mode draws text instead.
     */
    public List<TextToken> spans = new ArrayList<TextToken>();
    protected int textColor;
    protected int backgroundColor;
    private int highlightColor;

    public TextItem(String text, String source, int level) {
        this.text = text;
        this.source = source;
        this.level = level;
    }

    public static TextItem fromTextSpec(TextPart fragment) {
        Paint paint = TextStyle.getInstance().getTextPaint();

        // Width is truncated to int and height is the style's line height, both from the shared
        // unscaled paint.
        float width = paint.measureText(fragment.text);

        TextItem textFragment = new TextItem(fragment.text, fragment.source, fragment.level);
        textFragment.spans.addAll(fragment.spans);
        textFragment.width = (int) width;
        textFragment.height = (int) TextStyle.getInstance().getTextHeight();

        return textFragment;
    }

    public void setHighlighted(boolean hl) {
        if (hl) {
            // Sets bit value 2; setUnderlined uses bit value 4, so the two are independent.
            flags |= 1 << 1;
        } else {
            flags &= ~(1 << 1);
        }
    }

    public void setUnderlined(boolean un) {
        underlined = un;
        if (un) {
            flags |= 1 << 2;
        } else {
            flags &= ~(1 << 2);
        }
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    /**
     * Clears only the highlight bit; the underline bit and the underlined field are left
     * unchanged.
     */
    public void reset() {
        setHighlighted(false);
        textColor = AppContext.getContext().getResources().getColor(R.color.color_666_gray);
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
    
    public String getText() {
        return text;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int l, int t, int b, int r) {
        // Highlight wins when both bits are set. b is passed on as the helpers' baseline y.
        if ((flags & (1 << 1)) == 1 << 1) {
            drawWithBackground(canvas, paint, t, b);
        } else if ((flags & (1 << 2)) == 1 << 2) {
            drawUnderlined(canvas, paint, t, b);
        } else {
	        paint.setColor(AppContext.getContext().getResources().getColor(R.color.color_666_gray));
            canvas.drawText(text, t, b, paint);
        }
    }

    public int getLevel() {
        return level;
    }

    public void setBackgroundColor(int yellow) {
        backgroundColor = yellow;
    }

    private void drawWithBackground(Canvas canvas, Paint paint, int t, int r) {
        // x is the offset from the item's left edge, advanced by each span's measured width.
        float x = 0;
        for (int i = 0; i < spans.size(); i++) {
            TextToken span = spans.get(i);
            float spanWidth = paint.measureText(span.text);
            if (span instanceof ContentError) {
                // draw round rect background.
                Paint paintRound = new Paint();
                paintRound.setColor(backgroundColor);
                // The box extends 3 units past the span on each side and runs from ascent to
                // descent around baseline r.
                RectF rect1 = new RectF(t + x - 3, r + paint.ascent(), 3 + (t + x + spanWidth), r + paint.descent());
                canvas.drawRoundRect(rect1, 5, 5, paintRound);
                paint.setColor(textColor);
            } else {
                paint.setColor(AppContext.getContext().getResources().getColor(R.color.color_666_gray));
            }
            canvas.drawText(span.text, t + x, r, paint);
            x += spanWidth;
        }
    }

    private void drawUnderlined(Canvas canvas, Paint paint, int t, int r) {
        Path uLine = new Path();
        float x = 0;
        for (int i = 0; i < spans.size(); i++) {
            TextToken span = spans.get(i);
            float spanWidth = paint.measureText(span.text);
            if (span instanceof ContentError) {
                // underline the span.
                Paint linePaint = TextStyle.getInstance().getDashPaint();
                linePaint.setColor(highlightColor);
                uLine.reset();
                float startX = t + x;
                float lineY = r + 4;
                uLine.moveTo(startX, lineY);
                uLine.lineTo(startX + spanWidth, lineY);
                canvas.drawPath(uLine, linePaint);

                // Both branches draw gray and overwrite textColor, so a color from setTextColor
                // does not survive an underlined draw.
                textColor = AppContext.getContext().getResources().getColor(R.color.color_666_gray);
                paint.setColor(textColor);
            } else {
                textColor = AppContext.getContext().getResources().getColor(R.color.color_666_gray);
                paint.setColor(textColor);
            }
            canvas.drawText(span.text, t + x, r, paint);
            x += spanWidth;
        }
    }
}
