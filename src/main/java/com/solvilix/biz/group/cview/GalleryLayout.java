package com.solvilix.biz.group.cview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of badge cards inside a CoverFlowHorizontalView. Every card is one page wide, and the
 * row is padded on both sides so the first and the last card can be scrolled to the middle.
 */
public class GalleryLayout extends LinearLayout {

    private int pageWidth;
    private int sidePadding;

    public GalleryLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public GalleryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Set by the cover flow from its own width before each measure pass.
     */
    void setPageSize(int pageWidth, int sidePadding) {
        if (this.pageWidth != pageWidth || this.sidePadding != sidePadding) {
            this.pageWidth = pageWidth;
            this.sidePadding = sidePadding;
            setPadding(sidePadding, getPaddingTop(), sidePadding, getPaddingBottom());
        }
    }

    int getPageWidth() {
        return pageWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (pageWidth > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                if (params == null) {
                    params = generateDefaultLayoutParams();
                }
                int margins = params.leftMargin + params.rightMargin;
                if (params.width != pageWidth - margins) {
                    params.width = pageWidth - margins;
                    params.height = LayoutParams.MATCH_PARENT;
                    child.setLayoutParams(params);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
