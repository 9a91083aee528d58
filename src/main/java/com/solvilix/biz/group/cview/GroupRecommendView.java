/*
 * Shows a panel of recommended groups as an auto-scrolling pager of fragments with a dot
 * indicator, plus three entry buttons that open the rank, hot post and recent post screens. The
 * host activity is kept both to start those screens and to supply the fragment manager for the
 * pager adapter. setGroups copies the list, sizes the indicator, hands the copy to the adapter and
 * starts scrolling; the page listener then keeps the indicator in step with the pager.
 */
package com.solvilix.biz.group.cview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.solvilix.R;
import com.solvilix.base.android.BaseActivity;
import com.solvilix.biz.common.model.Group;
import com.solvilix.biz.group.activity.GroupHotPostActivity;
import com.solvilix.biz.group.activity.GroupRankInfoActivity;
import com.solvilix.biz.group.activity.GroupRecentPostActivity;
import com.solvilix.biz.group.fragment.RecommendGroupFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupRecommendView extends FrameLayout implements View.OnClickListener{
    private BaseActivity activity;
    private PageIndicator pageIndicator;
    private RecommendPagerAdapter adapter;
    private AutoScrollViewPager viewPager;
    private List<Group> groups = new ArrayList<>();

    /**
     * Inflates the layout into this frame itself, so the views exist when initViews looks them up.
     */
    public GroupRecommendView(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        inflate(activity, R.layout.biz_item_group_recommend, this);
        initViews();
    }

    private void initViews() {
        pageIndicator = (PageIndicator) findViewById(R.id.indicator);
        adapter = new RecommendPagerAdapter(activity.getSupportFragmentManager());
        findViewById(R.id.group_recent_post).setOnClickListener(this);
        findViewById(R.id.group_hot_post).setOnClickListener(this);
        findViewById(R.id.group_rank).setOnClickListener(this);

        viewPager = (AutoScrollViewPager) findViewById(R.id.gallery);
        viewPager.setInterval(1500);
        viewPager.setAutoScrollDurationFactor(6);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Returns without change once the activity is finishing, so no fragments are attached to it.
     * This view and the adapter each keep their own copy of the list, so later changes to the
     * caller's list are not seen.
     */
    public void setGroups(List<Group> groups){
        if (!isActivityAlive()) return;
        this.groups.clear();
        this.groups.addAll(groups);
        pageIndicator.setPageCount(this.groups.size());
        adapter.setGroups(this.groups);
        // Keeps up to three pages on each side of the current one alive, so flipping between
        // nearby groups does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.startAutoScroll();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            if (!groups.isEmpty()){
                // The selected page index can exceed the group count, so it is wrapped: with 4
                // groups, page 6 lights dot 2.
                i %= groups.size();
                pageIndicator.setSelectedIndex(i);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Skips starting any screen once the activity is finishing.
        if (!isActivityAlive()) return;

        if (id == R.id.group_rank){
            activity.startActivity(GroupRankInfoActivity.createIntent(activity));
        } else if (id == R.id.group_hot_post){
            activity.startActivity(GroupHotPostActivity.createIntent(activity));
        } else if (id == R.id.group_recent_post){
            activity.startActivity(GroupRecentPostActivity.createIntent(activity));
        }
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    /**
     * Builds one fragment per group through the activity's fragment manager; this state-saving
     * adapter drops fragments for pages that leave the offscreen range.
     */
    private class RecommendPagerAdapter extends FragmentStatePagerAdapter {

        private List<Group> groups = new ArrayList<>();

        public RecommendPagerAdapter(FragmentManager fm, List<Group> groups) {
            super(fm);
            if (groups != null){
                this.groups.clear();
                this.groups.addAll(groups);
            }
        }

        public RecommendPagerAdapter(FragmentManager fm) {
            this(fm, null);
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Maps the pager position back into the list through the auto-scroll pager's helper
            // before indexing the groups.
            position = AutoScrollViewPager.getRealPosition(position, getCount());
            return RecommendGroupFragment.newInstance(groups.get(position));
        }

        public void setGroups(List<Group> groups){
            this.groups.clear();
            this.groups.addAll(groups);
        }
    }
}
