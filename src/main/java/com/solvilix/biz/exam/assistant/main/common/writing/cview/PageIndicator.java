/*
 * Draws a centered row of pageCount dots, filling the one at selectedIndex with the selected color
 * and the rest gray. Callers set the count with setPageCount, which hides the view when the count
 * is 1 or less. They move the highlight with setSelectedIndex. Both setters redraw.
 */
package com.solvilix.biz.exam.assistant.main.common.writing.cview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.solvilix.biz.exam.assistant.R;

public class PageIndicator extends View {

    private Paint selectedPaint;
    private Paint unselectedPaint;
    private int dotRadius; // 圆点半径
    private int dotSpacing; // 圆点间距

    private int pageCount = 0;
    private int selectedIndex;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Sizes and paints are set in this constructor, which the other two call.
     */
    public PageIndicator(final Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);

        // width1 的 1.6 倍
        dotRadius = (int) (context.getResources().getDimension(R.dimen.width1) * 1.6);
        dotSpacing = (int) context.getResources().getDimension(R.dimen.padding1);

        int selectedColor = ContextCompat.getColor(context, R.color.color_298_green_186_green);
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(selectedColor);

        int disabledColor = ContextCompat.getColor(context, R.color.color_999_gray);
        unselectedPaint = new Paint();
        unselectedPaint.setColor(disabledColor);
        unselectedPaint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Dots are spaced four times dotSpacing apart. Example: radius 5, spacing 2 and 3 pages
        // give 30 + 16 = 46 pixels; in a 100-pixel view cxLeft is 27 and the centers fall at 32,
        // 50 and 68.
        int cxTotal = (dotRadius * 2) * pageCount + (dotSpacing * 4) * (pageCount - 1);
        int cxLeft = (getWidth() - cxTotal) / 2;
        int cy = getMeasuredHeight() / 2;
        int cx = cxLeft + dotRadius;
        for (int i = 0; i < pageCount; i++) {
            // An index outside 0 to pageCount-1 leaves every dot gray.
            if (i == selectedIndex) {
                canvas.drawCircle(cx, cy, dotRadius, selectedPaint);
            } else {
                canvas.drawCircle(cx, cy, dotRadius, unselectedPaint);
            }
            cx += (dotRadius * 2) + (dotSpacing * 4);
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        if (this.pageCount <= 1)
            this.setVisibility(GONE);
        else
            this.setVisibility(VISIBLE);
        invalidate();
    }
}
