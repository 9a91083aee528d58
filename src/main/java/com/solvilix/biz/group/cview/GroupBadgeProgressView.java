/*
 * Draws a rounded bar: first a full-width track, then a fill whose width is the fraction of badges
 * reached. setTotalNumber, setNumber and reset only store their values and invalidate, so they may
 * be called in any order. onDraw clamps the number into range only when it draws.
 */
package com.solvilix.biz.group.cview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solvilix.R;

/**
 * Bar under the badge gallery showing how far through the badges the user has paged: the track
 * is split into one step per badge and filled up to the badge shown (setNumber is 0-based).
 */
public class GroupBadgeProgressView extends View {

    /**
     * The track and fill colours come from resources in init.
     */
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * A total of zero or less draws only the track.
     */
    private int totalNumber;
    private int number;

    public GroupBadgeProgressView(Context context) {
        super(context);
        init();
    }

    public GroupBadgeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupBadgeProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        trackPaint.setColor(getResources().getColor(R.color.biz_group_badge_progress_track));
        fillPaint.setColor(getResources().getColor(R.color.biz_group_badge_progress));
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
        invalidate();
    }

    public void setNumber(int number) {
        this.number = number;
        invalidate();
    }

    /** Back to no badges and the first page. */
    public void reset() {
        totalNumber = 0;
        number = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar is drawn inside the padding, and a corner radius of half the inner height gives
        // it round ends.
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float radius = height / 2;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        if (totalNumber > 0) {
            // Clamps the number to 0..total-1 and counts the shown badge itself. With 5 badges,
            // number 0 fills one fifth, 2 fills three fifths, 7 fills the whole bar, and -3 fills
            // one fifth.
            int shown = Math.max(0, Math.min(number, totalNumber - 1)) + 1;
            // Reuses the track's rect, keeping its left, top and bottom and moving only the right
            // edge.
            rect.right = getPaddingLeft() + width * shown / totalNumber;
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
        }
    }
}
