/*
 * Draws a solid horizontal divider below every RecyclerView item except the last. getItemOffsets
 * reserves dividerHeight pixels under each such item, but only when the list uses a vertical
 * LinearLayoutManager. onDraw then paints a strip of that height into the gap, spanning the
 * parent's width less its horizontal padding and the start and end insets.
 */
package com.solvilix.biz.common.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvilix.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight;
    private Paint paint;
    private Drawable divider;
    private int insetStart;
    private int insetEnd;

    public DividerDecoration(Context ctx) {
        // The height is the height1 dimension divided by 4 and truncated, so a 6px dimension gives
        // a 1px divider and anything under 4px gives 0.
        this(ctx.getResources().getColor(R.color.color_base_line1), (int) (ctx.getResources().getDimension(R.dimen.height1) / 4f));
    }

    public DividerDecoration(int dividerColor, int dividerHeight) {
        this(dividerColor, dividerHeight, 0, 0);
    }

    public DividerDecoration(int dividerColor, int dividerHeight, int insetStart, int insetEnd) {
        this.dividerHeight = dividerHeight;

        divider = new ColorDrawable(dividerColor);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);

        this.insetStart = insetStart;
        this.insetEnd = insetEnd;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL) {
                int itemPosition = parent.getChildLayoutPosition(view);
                // Only positions 0 to itemCount-2 get an offset: with 5 items, positions 0 to 3
                // reserve space, while position 4 and any unpositioned child (-1) keep the empty
                // rect set by super.
                if (itemPosition >= 0 && itemPosition < state.getItemCount() - 1) {
                    outRect.set(0, 0, 0, dividerHeight);
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int left = parent.getPaddingLeft() + insetStart;
        int right = parent.getMeasuredWidth() - parent.getPaddingRight() - insetEnd;
        int childCount = parent.getChildCount();
        // Skips the last adapter item and any child with no known layout position.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int itemPosition = parent.getChildLayoutPosition(child);
            if (itemPosition < 0 || itemPosition >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts just below the child's bottom margin, which is where the offset
            // from getItemOffsets is added.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    /**
     * Only the start inset can change after construction; the new value applies on the next draw
     * pass, since this setter requests no redraw.
     */
    public void setInsetStart(int insetStart) {
        this.insetStart = insetStart;
    }

}
