/*
 * Builds one tab per adapter page inside a horizontally scrolling strip and keeps the tabs in step
 * with a ViewPager. setViewPager installs an internal listener on the pager, replacing any
 * listener set directly on it. Scroll and selection events then move the underline drawn by
 * SlidingTabStrip and scroll this view so the current tab stays near the left edge; the caller's
 * listener from setOnPageChangeListener receives each event afterwards. Tab clicks go the other
 * way and set the pager's current item. Custom tab layout ids must be set before setViewPager,
 * because tabs are built only there.
 */
package com.solvilix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager (one per page, titled by the adapter's page titles), with an
 * underline under the selected tab that follows the pager's scrolling, dividers between tabs,
 * and optionally a small indicator (a dot) in each tab shown by showIndicators.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colour of the selected-tab underline and of the dividers for a tab position.
     */
    public interface TabColorizer {
        /**
         * Called on every strip draw for the selected tab and, mid-scroll, for the next one;
         * differing colours are blended by the scroll fraction.
         */
        int getIndicatorColor(int position);

        /**
         * Called for each tab except the last, whose right edge gets no divider.
         */
        int getDividerColor(int position);
    }

    /**
     * Pixels kept to the left of the current tab when scrolling, so part of the previous tab stays
     * visible; converted to pixels once in the constructor.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    private int mTitleOffset;

    /**
     * Zero means no custom layout, and tabs fall back to createDefaultTabView.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    /**
     * Zero means tabs have no indicator, and showIndicators and dismissIndicators do nothing.
     */
    private int mTabViewIndicatorId;

    private ViewPager mViewPager;
    /**
     * Read at event time, so it can be set before or after setViewPager.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    /**
     * Sole child of this scroll view; it holds the tabs in adapter order, so a child's index
     * equals its page position.
     */
    private final SlidingTabStrip mTabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport stretches the strip to at least this view's width, so equally
        // weighted tabs share that width when they fit.
        setFillViewport(true);
        // 24 dp on a 2.0-density screen gives 48 px, truncated toward zero.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Tabs are inflated from layoutResId and titled through its TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        setCustomTabView(layoutResId, textViewId, 0);
    }

    /**
     * As above; indicatorViewId is the tab's indicator view, hidden until showIndicators.
     */
    public void setCustomTabView(int layoutResId, int textViewId, int indicatorViewId) {
        // These ids are only read when tabs are built, so changing them after setViewPager leaves
        // existing tabs as they are.
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
        mTabViewIndicatorId = indicatorViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are cleared first, so a second call, or a call with null, leaves no tabs from
        // an earlier pager.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            // Tabs are built from the adapter right away, so the pager must already have its
            // adapter set.
            populateTabStrip();
        }
    }

    /**
     * Shows the indicator of the tab at position.
     */
    public void showIndicators(int position) {
        setIndicatorVisibility(position, View.VISIBLE);
    }

    /**
     * Hides the indicator of the tab at position.
     */
    public void dismissIndicators(int position) {
        setIndicatorVisibility(position, View.GONE);
    }

    private void setIndicatorVisibility(int position, int visibility) {
        // Positions outside the built tabs, or a missing indicator id, are ignored instead of
        // failing.
        if (mTabViewIndicatorId == 0 || position < 0 || position >= mTabStrip.getChildCount()) {
            return;
        }
        // The lookup runs only inside the tab at that position; a custom layout without that id
        // leaves nothing to change.
        View indicator = mTabStrip.getChildAt(position).findViewById(mTabViewIndicatorId);
        if (indicator != null) {
            indicator.setVisibility(visibility);
        }
    }

    /**
     * Protected so a subclass can restyle the fallback tab. The title size is in sp so it follows
     * the user's font scale, and the 16 dp padding is converted to pixels.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        final View.OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            // With a custom layout, the title comes from textViewId. If that id is absent, the tab
            // stays untitled unless the inflated root is itself a TextView.
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
                if (mTabViewIndicatorId != 0) {
                    View indicator = tabView.findViewById(mTabViewIndicatorId);
                    if (indicator != null) {
                        indicator.setVisibility(View.GONE);
                    }
                }
            }

            // Reached when no custom layout is set; the default view is a TextView, so the check
            // below makes it its own title.
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            // Zero width with weight 1 gives every tab an equal share of the strip's width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            tabView.setLayoutParams(lp);
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }
            // One shared listener serves every tab; it finds the page by the clicked tab's index
            // in the strip.
            tabView.setOnClickListener(tabClickListener);
            mTabStrip.addView(tabView);
        }
        // The underline and selected state are set for the current page at once, because no page
        // event arrives until the pager moves.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
        updateSelection(mViewPager.getCurrentItem());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            // Re-aligns the strip to the pager's current page each time this view is attached to a
            // window.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void updateSelection(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            // Selected state lets tab backgrounds and text colours that use selector state lists
            // show the current page.
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * positionOffset here is in pixels, not the pager's fraction from 0 to 1.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // The first tab with no offset scrolls to 0; any other target backs off by
            // mTitleOffset. For example, tab 2 with its left edge at 400 px on a 2.0-density
            // screen scrolls to 400 − 48 = 352. HorizontalScrollView clamps the result to its
            // scroll range.
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Last scroll state reported by the pager; onPageSelected uses it to tell an idle jump
         * from a swipe or settle.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            // Turns the pager's fraction into pixels of the current tab's width: 0.25 across a 200
            // px tab scrolls 50 px past that tab's left edge.
            int extraOffset = selectedTitle != null
                    ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager is dragging or settling, onPageScrolled already moves the underline
            // and the scroll position. Only a change made while idle, such as an unanimated
            // setCurrentItem, needs them set here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Selected state is updated in every case, so tab state lists follow the page even
            // mid-swipe.
            updateSelection(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    // The pager's own page events then move the underline and update selection;
                    // this listener changes nothing directly.
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * The row of tab views; draws the bottom border, the dividers and the selected underline.
     */
    private static class SlidingTabStrip extends LinearLayout {

        private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 1;
        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
        private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;
        private static final int DEFAULT_DIVIDER_THICKNESS_DIPS = 1;
        /**
         * Fraction of the strip's height that the dividers span, clamped to 0–1 in onDraw; 0.5 on
         * a 48 px strip gives 24 px lines, centred vertically.
         */
        private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;

        private final int mBottomBorderThickness;
        private final Paint mBottomBorderPaint;
        private final int mSelectedIndicatorThickness;
        private final Paint mSelectedIndicatorPaint;
        private final Paint mDividerPaint;
        private final float mDividerHeight = DEFAULT_DIVIDER_HEIGHT;

        /**
         * The page at the pager's left edge and how far toward the next page it has scrolled (0 to
         * 1); onDraw interpolates the underline between the two.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        private TabColorizer mCustomTabColorizer;
        /**
         * Used whenever no custom colorizer is set: one fixed underline colour and translucent
         * black dividers.
         */
        private final TabColorizer mDefaultTabColorizer = new TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return DEFAULT_SELECTED_INDICATOR_COLOR;
            }

            @Override
            public int getDividerColor(int position) {
                return Color.argb(0x20, 0, 0, 0);
            }
        };

        SlidingTabStrip(Context context) {
            super(context);
            // A LinearLayout with no background skips onDraw by default; this turns drawing on so
            // the underline, border and dividers appear.
            setWillNotDraw(false);
            final float density = getResources().getDisplayMetrics().density;
            mBottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
            mBottomBorderPaint = new Paint();
            mBottomBorderPaint.setColor(Color.argb(0x26, 0, 0, 0));
            mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
            mSelectedIndicatorPaint = new Paint();
            mDividerPaint = new Paint();
            mDividerPaint.setStrokeWidth((int) (DEFAULT_DIVIDER_THICKNESS_DIPS * density));
        }

        void setCustomTabColorizer(TabColorizer customTabColorizer) {
            mCustomTabColorizer = customTabColorizer;
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();
            final int dividerHeightPx = (int) (Math.min(Math.max(0f, mDividerHeight), 1f) * height);
            final TabColorizer tabColorizer = mCustomTabColorizer != null
                    ? mCustomTabColorizer : mDefaultTabColorizer;

            if (childCount > 0) {
                View selectedTitle = getChildAt(mSelectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = tabColorizer.getIndicatorColor(mSelectedPosition);

                // Mid-scroll, both edges and the colour move toward the next tab by the offset.
                // For example, offset 0.25 with tab lefts 0 and 200 and rights 200 and 400 gives
                // an underline from 50 to 250.
                if (mSelectionOffset > 0f && mSelectedPosition < (childCount - 1)) {
                    int nextColor = tabColorizer.getIndicatorColor(mSelectedPosition + 1);
                    // Blending is skipped when the colours match, as with the default colorizer.
                    if (color != nextColor) {
                        color = blendColors(nextColor, color, mSelectionOffset);
                    }
                    View nextTitle = getChildAt(mSelectedPosition + 1);
                    left = (int) (mSelectionOffset * nextTitle.getLeft()
                            + (1.0f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * nextTitle.getRight()
                            + (1.0f - mSelectionOffset) * right);
                }

                mSelectedIndicatorPaint.setColor(color);
                canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height,
                        mSelectedIndicatorPaint);
            }

            // The border spans the whole strip and is drawn after the underline, so it paints over
            // the underline's lowest pixels.
            canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);

            // Each divider is vertically centred at a tab's right edge; the last tab gets none.
            int separatorTop = (height - dividerHeightPx) / 2;
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                mDividerPaint.setColor(tabColorizer.getDividerColor(i));
                canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                        separatorTop + dividerHeightPx, mDividerPaint);
            }
        }

        /**
         * ratio weights color1: 1 gives color1 and 0 gives color2. The call above passes the next
         * tab's colour first, so the blend moves toward it as the offset grows. Alpha is dropped
         * and the result is opaque; for example, red channels 255 and 0 at ratio 0.25 give 63.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            final float inverseRation = 1f - ratio;
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
