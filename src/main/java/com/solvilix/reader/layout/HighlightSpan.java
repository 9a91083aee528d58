/*
 * A phrase item built from text tokens and blank tokens (ContentError). Text tokens are drawn as
 * plain text; each blank is drawn as a rounded box blankWidth wide with this item's text centred
 * in it, either filled or filled and bordered depending on bit 2 of flags2. create sets the width
 * from blankWidth plus the measured width of every text token.
 */
package com.solvilix.reader.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.solvilix.reader.R;
import com.solvilix.reader.model.ContentError;
import com.solvilix.reader.model.TextToken;
import com.solvilix.reader.model.item.HighlightItem;
import com.solvilix.reader.session.AppContext;
import com.solvilix.reader.session.TextStyle;

// 高亮短语 - 边框单词
public class HighlightSpan extends TextItem {
    /**
     * Only setBoxedHighlight changes this, and only bit 2, so the value is always 0 or 2.
     */
    private int flags2;

    public int strokeWidth = 3;
    public int borderColor;


    public float blankWidth;

    /**
     * Fill and border colours start from resource colours and can be replaced afterwards.
     */
    public HighlightSpan(String source, int offset) {
        super("", source, offset);

        backgroundColor = AppContext.getContext().getResources().getColor(R.color.color_298_green);
        borderColor = AppContext.getContext().getResources().getColor(R.color.color_666_gray);
    }

    public static HighlightSpan create(HighlightItem item) {
        Paint paint = TextStyle.getInstance().getTextPaint();
        float lineWidth = item.blankWidth;
        // blankWidth is counted once and each text token adds its measured width, e.g. blankWidth
        // 80 with tokens measuring 20 and 22 gives 122.
        for (TextToken token : item.tokens) {
            lineWidth = token instanceof ContentError ? lineWidth : paint.measureText(token.text) + lineWidth;
        }
        HighlightSpan span = new HighlightSpan(item.source, item.offset);
        span.blankWidth = item.blankWidth;
        span.spans.addAll(item.tokens);
        span.text = item.text;
        span.width = (int)lineWidth;
        span.height = (int)TextStyle.getInstance().getTextHeight();

        return span;
    }

    @Override
    public void reset() {
        super.reset();
        setBoxedHighlight(false);
    }

    public void setText(String text) {
        this.text = text;
    }


    public void setBoxedHighlight(boolean highlighted) {
        if (highlighted) {
            flags2 |= 2;
        } else {
            flags2 &= ~2;
        }
    }

    public boolean isHighlighted() {
        // True after setBoxedHighlight(true) until it is cleared by false or by reset.
        return flags2 == 2;
    }
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int lineWidth, int left, int top, int textOffset) {
        float offset = 0;

        // Text tokens move the pen by their measured width. Blanks move it by blankWidth, so the pen
        // advances in token order.
        for (int i = 0; i < this.spans.size(); i++) {
            TextToken token = this.spans.get(i);
            String value = token.text;
            if (!(token instanceof ContentError)) {
                canvas.drawText(value, left + offset, top, paint);
                offset += paint.measureText(value);
            } else {
                // Bit 2 set selects the bordered box; the value 0 draws the plain filled box.
                switch (flags2) {
                    case 2:
                        drawBoxedHighlight(canvas, paint, left, top, offset);
                        break;
                    default:
                        drawHighlight(canvas, paint, left, top, offset);
                        break;
                }
                offset += blankWidth;
            }
        }
    }

    public void drawHighlight(Canvas canvas, Paint paint, int left, int top, float offset) {
        // String.valueOf turns a null text into "null" instead of throwing.
        float value = paint.measureText(String.valueOf(this.text));
        Paint colorPaint = TextStyle.getInstance().getColorPaint();
        colorPaint.setColor(this.backgroundColor);

        paint.setColor(this.textColor);
        // The box runs from the font's ascent to its descent around the baseline at top, so it
        // spans the text height at this pen position.
        canvas.drawRoundRect(new RectF(left + offset,
                        top + paint.ascent(),
                        left + offset + blankWidth,
                        top + paint.descent()),
                5, 5, colorPaint);
        // Centres the text in the box: blankWidth 80 and text 30 wide start it 25 in from the
        // box's left edge.
        canvas.drawText(String.valueOf(this.text), (blankWidth - value) / 2 + left + offset, top, paint);
    }

    public void drawBoxedHighlight(Canvas canvas, Paint paint, int left, int top, float offset) {
        float value = paint.measureText(String.valueOf(this.text));

        Paint p =  TextStyle.getInstance().getStrokePaint();
        Paint c = TextStyle.getInstance().getColorPaint();

        paint.setColor(this.textColor);
        c.setColor(this.backgroundColor);
        p.setStrokeWidth(strokeWidth);
        p.setColor(borderColor);

        RectF rect = new RectF(left + offset,
                top + paint.ascent(),
                left + offset + blankWidth,
                top + paint.descent());

        // The fill is drawn before the border so the border stays visible.
        canvas.drawRoundRect(rect, 5, 5, c);
        canvas.drawRoundRect(rect, 5, 5, p);
        canvas.drawText(String.valueOf(this.text), (blankWidth - value) / 2 + left + offset, top, paint);

    }
}
