/*
 * Builds the same tab row and pager as TabController into the given container, then adds two
 * behaviours on top of them. A touch listener on the pager reads the scrollable flag on every
 * touch, so setScrollable takes effect at once without rebuilding anything. A mark is only a
 * suffix on a tab's text: markTab adds it, and unmarkTab removes it, which a page-change listener
 * does for each page the pager selects.
 */
package com.solvilix.biz.misc.widget;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.R;

/**
 * Tabs over pages like TabController, with a mark on a tab that has news (cleared when the tab is
 * opened) and an option to turn off paging by swiping.
 */
public class TabSwitcher {

    /**
     * Appended to the adapter's title instead of being kept as state, so marking twice still
     * leaves one mark and unmarking just restores the plain title.
     */
    private static final String MARK = " •";

    private final TabLayout tabLayout;
    private final ViewPager viewPager;
    private final PagerAdapter adapter;
    private boolean scrollable = true;

    public TabSwitcher(Activity activity, ViewGroup container, PagerAdapter adapter,
            int offscreenPageLimit) {
        this.adapter = adapter;
        LayoutInflater.from(activity).inflate(R.layout.biz_layout_tab_controller, container, true);
        tabLayout = (TabLayout) container.findViewById(R.id.tab_controller_tabs);
        viewPager = (ViewPager) container.findViewById(R.id.tab_controller_pager);
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch before the pager handles it, which stops
                // swiping; selectTab and taps on the tabs still change pages.
                return !scrollable;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                unmarkTab(position);
            }
        });
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void selectTab(int index) {
        viewPager.setCurrentItem(index);
    }

    public void markTab(int index) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        // The page on screen is never marked because its news is already in view; an index with no
        // tab gives null and is ignored.
        if (tab != null && index != viewPager.getCurrentItem()) {
            tab.setText(adapter.getPageTitle(index) + MARK);
        }
    }

    public void unmarkTab(int index) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            tab.setText(adapter.getPageTitle(index));
        }
    }
}
