package com.solvilix.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.support.v4.view.ViewPager;

/**
 * A ViewPager whose pages differ in height. Each measure pass records every page's own height
 * (index = child index, which is the page position once all pages are kept alive), and while the
 * pager's height is not fixed it takes the height of the current page.
 */
public class StatsViewPager extends ViewPager {

    private int[] fragmentHeight;

    public StatsViewPager(Context context) {
        super(context);
    }

    public StatsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count > 0) {
            int[] heights = new int[count];
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, unspecified);
                heights[i] = child.getMeasuredHeight();
            }
            fragmentHeight = heights;
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                int current = getCurrentItem();
                int height = current < count ? heights[current] : heights[0];
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The page heights of the last measure pass, or null before any page was measured.
     */
    public int[] getFragmentHeight() {
        return fragmentHeight;
    }
}
