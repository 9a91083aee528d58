package com.solvilix.biz.badge;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of banner items (promotion pictures, badge cards). Each item makes its own page view;
 * a tap on a page goes to that item. With auto scroll on (the default) and more than one item,
 * the pages turn by themselves every few seconds, wrapping round at the end.
 */
public class BannerView extends SlowScrollViewPager {

    private static final long AUTO_SCROLL_INTERVAL = 4000;

    /** One page of the banner. */
    public interface BannerItem {

        /** Makes the page view, adds it to the container and returns it. */
        View createView(Context context, ViewGroup container, int position);

        /** A tap on the page. */
        default void onBannerClick(View view) {
            onItemClick(view);
        }

        default void onItemClick(View itemView) {
        }
    }

    private final List<BannerItem> items = new ArrayList<>();

    private final BannerAdapter adapter = new BannerAdapter();

    private boolean autoScroll = true;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (autoScroll && items.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % items.size(), true);
                postDelayed(this, AUTO_SCROLL_INTERVAL);
            }
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    public void setData(List<? extends BannerItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        adapter.notifyDataSetChanged();
        setCurrentItem(0, false);
        restartAutoScroll();
    }

    /**
     * Back to the first page, without animation (the banner is shown again from the start).
     */
    public void reset() {
        setCurrentItem(0, false);
        restartAutoScroll();
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        restartAutoScroll();
    }

    private void restartAutoScroll() {
        removeCallbacks(scrollTask);
        if (autoScroll && items.size() > 1) {
            postDelayed(scrollTask, AUTO_SCROLL_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoScroll();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final BannerItem item = items.get(position);
            final View view = item.createView(container.getContext(), container, position);
            if (view.getParent() == null) {
                container.addView(view);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.onBannerClick(v);
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt whenever the data changes.
            return POSITION_NONE;
        }
    }
}
