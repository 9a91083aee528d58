/*
 * Drives a toolbar of three tab images (home, community, more) and a dot indicator under the
 * selected tab. Each tab carries its index as a tag, so a click selects that index and passes it
 * to the TabListener. The indicator is appended to the tab container and positioned with setX/setY
 * inside posted runnables, because views have no size or offset until layout has run.
 */
package com.solvilix.reader.controller;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.util.DensityUtils;
import com.solvilix.reader.R;

/**
 * 首页，社区，更多切换效果
 */

public class HomeTabBar implements View.OnClickListener {

    private SnapshotFeedbackActivity activity;
    private Toolbar toolbar;
    private LinearLayout tabContainer;
    private ImageView indicator;
    private ImageView homeTab;
    private ImageView communityTab;
    private ImageView moreTab;
    private TabListener tabListener;

    public HomeTabBar(SnapshotFeedbackActivity activity) {

        this.activity = activity;
        toolbar = (Toolbar) activity.
                findViewById(R.id.toolbar_home);
        tabContainer = (LinearLayout) toolbar.findViewById(R.id.toolbar_home_container);
        homeTab = (ImageView) toolbar.findViewById(R.id.toolbar_home_tab_home);
        communityTab = (ImageView) toolbar.findViewById(R.id.toolbar_home_tab_community);
        moreTab = (ImageView) toolbar.findViewById(R.id.toolbar_home_tab_more);
        indicator = new ImageView(activity);

        // Clears the toolbar's start and end content insets so the container can use the full
        // width.
        toolbar.setContentInsetsAbsolute(0, 0);

        // These tags are the indices read by onClick and selectTab; onClick casts them to Integer.
        homeTab.setTag(0);
        communityTab.setTag(1);
        moreTab.setTag(2);

        homeTab.setOnClickListener(this);
        communityTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);

        indicator.setImageDrawable(activity.getResources()
                .getDrawable(R.drawable.biz_icon_toolbar_selected_point));
        indicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        tabContainer.addView(indicator);
        // Runs after layout so getLeft, getWidth and getHeight hold real values; the indicator is
        // centred under the home tab, e.g. left 0, width 120 and indicator width 20 give x = 0 +
        // 60 - 10 = 50.
        tabContainer.post(new Runnable() {
            @Override
            public void run() {
                selectTab(0);
                float indicatorX = homeTab.getLeft()
                        + homeTab.getWidth() / 2
                        - indicator.getWidth() / 2;

                // Places the indicator 10 dp above the container's bottom edge.
                float indicatorY = tabContainer.getHeight()
                        - DensityUtils.dp2px(HomeTabBar.this.activity, 10.0F);

                indicator.setY(indicatorY);
                indicator.setX(indicatorX);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int tag = (Integer) v.getTag();
        // Only the selected state changes here; the indicator moves through moveIndicator or
        // postMoveIndicator.
        selectTab(tag);
        if (tabListener != null) {
            tabListener.onTabSelected(v, tag);
        }
    }

    /**
     * Marks exactly one tab selected for 0, 1 or 2; any other value leaves all states unchanged.
     */
    private void selectTab(int tag) {
        switch (tag) {
            case 0:
                homeTab.setSelected(true);
                communityTab.setSelected(false);
                moreTab.setSelected(false);
                break;
            case 1:
                homeTab.setSelected(false);
                communityTab.setSelected(true);
                moreTab.setSelected(false);
                break;
            case 2:
                homeTab.setSelected(false);
                communityTab.setSelected(false);
                moreTab.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Defers the move until the container's queued layout pass has run.
     */
    public void postMoveIndicator (final int index) {
        if (tabContainer != null) {
            tabContainer.post(new Runnable() {
                @Override
                public void run() {
                    moveIndicator(index);
                }
            });
        }
    }

    public void moveIndicator (int index) {
        // The index picks a container child by position, so it must match the tab's place in the
        // container; indices outside the child range do nothing.
        if (tabContainer != null && indicator != null &&
                index >= 0 && index <= tabContainer.getChildCount() -1) {
            selectTab(index);
            View v = tabContainer.getChildAt(index);
            int vLeft = v.getLeft();
            float indicatorX = vLeft + v.getWidth()/2 - indicator.getWidth()/2;
            indicator.setX(indicatorX);
        }
    }

    public interface TabListener {
        void onTabSelected(View v, int tag);
    }

    public void setTabListener(TabListener tabListener) {
        this.tabListener = tabListener;
    }


}
