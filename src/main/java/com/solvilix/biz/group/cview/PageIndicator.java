/*
 * Draws one dot per page in a row centred horizontally and vertically, painting the selected
 * page's dot with one colour and the rest with another. setPageCount hides the view for one page
 * or none, and both setters trigger a redraw.
 */
package com.solvilix.biz.group.cview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solvilix.R;

public class PageIndicator extends View {
    private Paint selectedPaint;
    private Paint unselectedPaint;
    private int pageCount = 0;
    private int selectedIndex;
    private int dotRadius;
    private int dotSpacing;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Dot radius is the width1 dimension scaled by 1.6; the gap between dots is four times
        // padding1.
        dotRadius = (int) (context.getResources().getDimension(R.dimen.width1) * 1.6);
        dotSpacing = (int) context.getResources().getDimension(R.dimen.padding1);

        int selectedColor = getResources().getColor(R.color.color_298_green_186_green);
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(selectedColor);

        int unselectedColor = getResources().getColor(R.color.color_999_gray);
        unselectedPaint = new Paint();
        unselectedPaint.setColor(unselectedColor);
        unselectedPaint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Row width is n dots plus n - 1 gaps: radius 5, spacing 2 and 3 pages give (10 + 8) × 3 -
        // 8 = 46; in a 100 px view that leaves 27 on the left, so centres fall at 32, 50 and 68.
        int dotsWidth = (dotRadius*2 + dotSpacing*4) * pageCount - dotSpacing*4;
        int horizontalSpace = (this.getWidth() - dotsWidth)/2;

        int centerY = this.getMeasuredHeight() / 2;
        int centerX = horizontalSpace + dotRadius;

        for(int i = 0; i < pageCount; i++){
            if (i == selectedIndex){
                canvas.drawCircle(centerX, centerY, dotRadius, selectedPaint);
            } else {
                canvas.drawCircle(centerX, centerY, dotRadius, unselectedPaint);
            }
            centerX += dotSpacing*4 + dotRadius * 2;
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;

        if (this.pageCount <= 1){
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        invalidate();
    }
}
