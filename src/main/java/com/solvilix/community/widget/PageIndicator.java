/*
 * Draws a horizontal row of filled circles, one per page, centred in the view, with the circle at
 * the selected index in one colour and the rest in another. The circle radius and spacing come
 * from dimension resources read once in the three-argument constructor, which the other two
 * constructors chain to. setPageCount and setSelectedIndex store their value and call invalidate,
 * so onDraw repaints from the stored state.
 */
package com.solvilix.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solvilix.community.R;

public class PageIndicator extends View {

    private int pageCount = 0;
    private int selectedIndex;

    private int padding;
    private int radius;
    private Paint selectedCirclePaint;
    private Paint unSelecteCirclePaint;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both dimensions are read as floats and truncated to whole pixels.
        radius = (int)context.getResources().getDimension(R.dimen.width2);
        padding = (int)context.getResources().getDimension(R.dimen.padding1);
        int selectedColor = getResources().getColor(R.color.common_green);
        selectedCirclePaint = new Paint();
        selectedCirclePaint.setAntiAlias(true);
        selectedCirclePaint.setColor(selectedColor);

        int unSelectedColor = getResources().getColor(R.color.aluminum);
        unSelecteCirclePaint = new Paint();
        unSelecteCirclePaint.setColor(unSelectedColor);
        unSelecteCirclePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width used for centering the row. For example, padding 4, radius 3 and 5 pages give (16
        // + 6) * 5 - 16 = 94 px.
        int widthCount = (padding * 4 + radius * 2) * pageCount - padding * 4;
        // Centres the row horizontally; if the row is wider than the view, startX goes negative
        // and the outer circles are clipped on both sides.
        int startX = ((getWidth() - widthCount) / 2);
        int startY = getMeasuredHeight() / 2;
        // cx is the centre of the first circle, one radius in from the row's left edge.
        int cx = startX + radius;
        int cy = startY;
        for (int i = 0; i < pageCount; i++) {
            // If selectedIndex is outside 0 to pageCount - 1, no circle gets the selected colour.
            if (i == selectedIndex) {
                canvas.drawCircle(cx, cy, radius, selectedCirclePaint);
            } else {
                canvas.drawCircle(cx, cy, radius, unSelecteCirclePaint);
            }
            // The step between centres is one diameter plus a gap of four paddings, for example 2
            // * 3 + 4 * 4 = 22 px.
            cx += (padding * 4 + radius * 2);
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    public void setPageCount(int count) {
        pageCount = count;
        // With zero or one page the indicator is GONE, so it takes no layout space; with more
        // pages it is shown again.
        if (pageCount <=1) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
        invalidate();
    }
}
