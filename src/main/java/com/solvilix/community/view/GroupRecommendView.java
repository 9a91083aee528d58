/*
 * Builds a header that shows recommended groups in an auto-scrolling pager, one fragment per
 * group, with a page indicator. The constructor inflates the layout and configures the pager.
 * initView then copies the group list into the adapter, attaches the adapter, starts scrolling and
 * sizes the indicator. Page-change callbacks move the indicator. startAutoScroll and
 * stopAutoScroll do nothing until initView has stored groups.
 */
package com.solvilix.community.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solvilix.app.BaseFragment;
import com.solvilix.community.CommunityClient;
import com.solvilix.community.R;
import com.solvilix.community.activity.CommunityBaseActivity;
import com.solvilix.community.fragment.RecommendGroupFragment;
import com.solvilix.community.model.Group;
import com.solvilix.community.widget.AutoScrollViewPager;
import com.solvilix.community.widget.PageIndicator;
import com.solvilix.util.Misc;

import java.util.ArrayList;
import java.util.List;

public class GroupRecommendView {

    private CommunityBaseActivity mActivity;

    private LinearLayout mRoot;

    private PageIndicator mPageIndicator;
    private AutoScrollViewPager mAutoScrollViewPager;

    private SimpleFragmentAdapter mSimpleFragmentAdapter;

    /**
     * Empty until initView succeeds; startAutoScroll, stopAutoScroll and onPageSelected check it
     * for emptiness before acting.
     */
    private List<Group> mRecommendGroups = new ArrayList<Group>();

    public GroupRecommendView(BaseFragment<CommunityClient> fragment) {

        mActivity = (CommunityBaseActivity)fragment.getActivity();

        mRoot = (LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.community_item_group_recommend, null);
        View vdashed = mRoot.findViewById(R.id.iv_dashed_line);

        // 虚线绘制时关闭硬件加速
        Misc.disableHardwareAcceleration(vdashed);

        mPageIndicator = (PageIndicator) mRoot.findViewById(R.id.indicator);

        // Uses the hosting fragment's child fragment manager, so the page fragments are owned by
        // that fragment.
        mSimpleFragmentAdapter = new SimpleFragmentAdapter(fragment.getChildFragmentManager());

        mAutoScrollViewPager = (AutoScrollViewPager)mRoot.findViewById(R.id.gallery);
        mAutoScrollViewPager.setInterval(1500);
        mAutoScrollViewPager.setAutoScrollDurationFactor(6);
        mAutoScrollViewPager.setOnPageChangeListener(mOnRecommondPageListener);
    }

    public View getRootView() {
        return mRoot;
    }

    public void initView(List<Group> recommendGroups) {

        // Does nothing if the activity is missing or finishing, or if the list is null or empty. A
        // later call with data runs the whole setup again, replacing the stored groups.
        if(isAttached() && recommendGroups != null && !recommendGroups.isEmpty()) {
            mRecommendGroups.clear();
            // Copies the list, so later changes to the caller's list do not reach the pager.
            mRecommendGroups.addAll(recommendGroups);
            mSimpleFragmentAdapter.setGroupData(mRecommendGroups);
            mAutoScrollViewPager.setOffscreenPageLimit(4);
            mAutoScrollViewPager.setAdapter(mSimpleFragmentAdapter);
            mAutoScrollViewPager.startAutoScroll();
            // The indicator gets one dot per group, the same count the adapter reports.
            mPageIndicator.setPageCount(mRecommendGroups.size());
        }

    }

    public void startAutoScroll() {
        // The guard makes calls made before initView has stored groups harmless no-ops.
        if(!mRecommendGroups.isEmpty()) {
            mAutoScrollViewPager.startAutoScroll();
        }
    }

    public void stopAutoScroll() {
        if(!mRecommendGroups.isEmpty()) {
            mAutoScrollViewPager.stopAutoScroll();
        }
    }

    private ViewPager.OnPageChangeListener mOnRecommondPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            if(!mRecommendGroups.isEmpty()) {
                // Reduces the position modulo the group count before selecting a dot. Example:
                // with 3 groups, position 5 selects dot 2.
                int index = position % mRecommendGroups.size();
                mPageIndicator.setSelectedIndex(index);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private class SimpleFragmentAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds the adapter's own copy of the groups; getCount and getItem read only this list,
         * and setGroupData replaces it.
         */
        private List<Group> mGroups = new ArrayList<Group>();

        public SimpleFragmentAdapter(FragmentManager fm, List<Group> groups) {
            super(fm);
            if(groups != null) {
                mGroups.clear();
                mGroups.addAll(groups);
            }
        }

        public SimpleFragmentAdapter(FragmentManager fm) {
            // With a null list the adapter starts empty and reports zero pages until setGroupData
            // is called.
            this(fm, null);
        }

        @Override
        public int getCount() {
            return mGroups.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Maps the pager index through AutoScrollViewPager.toRealPosition, using the current
            // count, before indexing mGroups.
            int position = AutoScrollViewPager.toRealPosition(i, getCount());
            return RecommendGroupFragment.newInstance(mGroups.get(position));
        }

        public void setGroupData(List<Group> groups) {
            mGroups.clear();
            mGroups.addAll(groups);
        }
    }

    /**
     * Callers skip their work when this is false, so nothing is built or started for a finishing
     * activity.
     */
    private boolean isAttached() {
        return mActivity != null && !mActivity.isFinishing();
    }

}
