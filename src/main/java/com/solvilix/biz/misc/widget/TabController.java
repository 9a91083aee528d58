package com.solvilix.biz.misc.widget;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.solvilix.R;

/**
 * A row of tabs over pages: the adapter's page titles label the tabs. offscreenPageLimit pages
 * on each side of the current one are kept alive.
 */
public class TabController {

    private final ViewPager viewPager;

    public TabController(Activity activity, ViewGroup container, PagerAdapter adapter,
            int offscreenPageLimit) {
        LayoutInflater.from(activity).inflate(R.layout.biz_layout_tab_controller, container, true);
        TabLayout tabLayout = (TabLayout) container.findViewById(R.id.tab_controller_tabs);
        viewPager = (ViewPager) container.findViewById(R.id.tab_controller_pager);
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    public void selectTab(int index) {
        viewPager.setCurrentItem(index);
    }
}
