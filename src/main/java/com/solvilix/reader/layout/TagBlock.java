/*
 * A paragraph drawn as a tag: a rounded background, filled or filled and bordered, behind text
 * laid out from one string. setText wraps the string in a temporary one-node model paragraph and
 * lays it out with the shared indent and line spacing. draw paints the background, applies
 * textColor to every text item and then draws the lines one below another.
 */
package com.solvilix.reader.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.solvilix.reader.R;
import com.solvilix.reader.model.SplitTextNode;
import com.solvilix.reader.session.AppContext;
import com.solvilix.reader.session.TextStyle;

/**
 * tag标签
 */

public class TagBlock extends Paragraph {

    private int fillColor;
    private int textColor;

    public int borderColor;
    public int strokeWidth = 3;

    public TagBlock(int width, int height) {
        super(width, height);

        setIndent(15);

        setRightIndent(15);
        borderColor = AppContext.getContext().getResources().getColor(R.color.color_666_gray);
    }

    /**
     * Only setWrapped changes this, and only bit 2, so the value is always 0 or 2.
     */
    private int layoutMode;

    public void setWrapped(boolean wrapped) {
        if (wrapped) {
            layoutMode |= 2;
        } else {
            layoutMode &= ~2;
        }
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    @Override
    public void reset() {
        // Reset drops the tag back to the filled style.
        setWrapped(false);
    }

    public void setText(String value) {
        com.solvilix.reader.model.Paragraph temp = new com.solvilix.reader.model.Paragraph("-1");
        temp.highlighted = true;

        SplitTextNode node = new SplitTextNode("-1");
        node.setContent(value);
        temp.addChild(node);

        // Cleared so that lines from an earlier text are not kept alongside the new ones.
        this.lines.clear();
        layout(temp, TextStyle.getInstance().getIndent(), TextStyle.getInstance().getLineSpacing(), 0);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void draw(Canvas canvas, int left, int top, int lineWidth, int textHeight) {
        Paint mPaint = TextStyle.getInstance().getTextPaint();

        // Bit 2 selects the bordered style; the value 0 draws the plain fill.
        switch (layoutMode) {
            case 0x02:
                drawStroked(canvas, left, top, lineWidth, textHeight);
                break;
            default:
                drawFilled(canvas, left, top, lineWidth, textHeight);
                break;
        }

        // Set after the background so the shared text paint carries the tag's text colour into the
        // line drawing.
        mPaint.setColor(textColor);

        int offset = 0;
        for (int i = 0; i < this.lines.size(); i++) {
            Block line = this.lines.get(i);

            int vLineWidth = getIndent();
            int vLineHeight = line.width - getRightIndent();

            line.draw(canvas, mPaint, left + offset, vLineWidth, line.height + (left + offset), vLineHeight);

            // Stacks the lines: with two lines of height 40, the second is drawn at offset 40.
            offset += line.height;
        }
    }

    private void drawFilled(Canvas canvas, int left, int top, int lineWidth, int textHeight) {
        Paint p = TextStyle.getInstance().getColorPaint();
        p.setColor(fillColor);
        RectF rect = new RectF(top, left, textHeight, lineWidth - bottomSpacing + p.descent());
        canvas.drawRoundRect(rect, 5, 5, p);
        for (Block line : lines) {
            for (LayoutItem item: line.children) {
                // Gives each text item the tag's text colour before the lines are drawn.
                if (item instanceof TextItem) {
                    TextItem ti = (TextItem) item;
                    ti.setTextColor(textColor);
                }
            }
        }
    }

    private void drawStroked(Canvas canvas, int left, int top, int lineWidth, int textHeight) {
        Paint p =  TextStyle.getInstance().getStrokePaint();
        Paint c =  TextStyle.getInstance().getColorPaint();
        c.setColor(fillColor);
        p.setStrokeWidth(strokeWidth);
        p.setColor(borderColor);
        RectF rect = new RectF(top, left, textHeight, lineWidth - bottomSpacing + c.descent());
        canvas.drawRoundRect(rect, 5, 5, c);
        // The border is drawn after the fill so it stays visible.
        canvas.drawRoundRect(rect, 5, 5, p);
        for (Block line : lines) {
            for (LayoutItem item: line.children) {
                if (item instanceof TextItem) {
                    TextItem ti = (TextItem) item;
                    ti.setTextColor(this.textColor);
                }
            }
        }
    }
}
