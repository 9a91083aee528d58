/*
 * A paragraph that, while selected, paints a rounded background in highlightColor under its
 * content.
 */
package com.solvilix.reader.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.solvilix.reader.session.TextStyle;

/**
 * 选词Paragrah
 */

public class SelectableBlock extends Paragraph {

    // 是否被选中
    private boolean selected;
    // 选中的高亮颜色
    private int highlightColor = 0xffd3d3d3;

    public SelectableBlock(int width, int height) {
        super(width, height);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void reset() {
        // Reset only clears the selection, so a reused block draws without the background.
        setSelected(false);
    }

    @Override
    public void draw(Canvas canvas, int left, int top, int lineWidth, int textHeight) {
        // The background goes first so the paragraph text drawn by super sits on top; the shared
        // colour paint is recoloured on every draw.
        if (selected) {
            Paint paint = TextStyle.getInstance().getColorPaint();
            paint.setColor(highlightColor);
            RectF rect = new RectF(top, left, textHeight, lineWidth - bottomSpacing);
            canvas.drawRoundRect(rect, 5, 5, paint);
        }
        super.draw(canvas, left, top, lineWidth, textHeight);
    }
}
