/*
 * Hosts a three-tab forum screen: a ViewPager whose pages are a topic list, a group topic list and
 * a reply list, with a SlidingTabLayout drawing the tab strip. An intent extra can open the third
 * tab directly. The publish action bar item starts the new-topic screen for result, choosing the
 * group or default form from the current tab. A result code of 1 makes the pager adapter refresh
 * the list on the current tab, through the fragments it captured in instantiateItem.
 */
package com.solvilix.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.app.BaseFragment;
import com.solvilix.community.CommunityClient;
import com.solvilix.community.R;
import com.solvilix.community.activity.NewTopicActivity;
import com.solvilix.widget.SlidingTabLayout;

public class ForumMainFragment extends BaseFragment<CommunityClient> {
    private static final int REQUEST_CODE_PUBLISH_TOPIC = 100;

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private SamplePagerAdapter mPagerAdapter;
    private SlidingTabLayout.TabColorizer mTabColorizer;

    //////////////////////////////////////////////////////////////////////
    //                      lifecycle function                          //
    //////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the system calls onCreateOptionsMenu to add the publish item.
        this.setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_fragment_forum_main, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);

        // The child fragment manager makes the page fragments owned by this fragment rather than
        // by the activity.
        mPagerAdapter = new SamplePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // A limit of 3 with only 3 pages keeps every page alive once created, so the cached tab
        // fragments stay in place while the user switches tabs.
        mViewPager.setOffscreenPageLimit(3);
        // set tab indicator color
        mTabColorizer = new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.common_green);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.common_divide);
            }
        };
        mSlidingTabLayout.setCustomTabView(R.layout.community_item_tab_menu, R.id.tab_label);
        mSlidingTabLayout.setCustomTabColorizer(mTabColorizer);
        mSlidingTabLayout.setViewPager(mViewPager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null) return;
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // When the launching intent asks for recent replies, the pager jumps to page index 2,
            // the reply list.
            boolean isShowRecentReply = intent.getBooleanExtra("is_show_recent_reply", false);
            if (isShowRecentReply) {
                mViewPager.setCurrentItem(2);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.actionbar_forum, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = true;
        int itemId = item.getItemId();
        if (itemId == R.id.publish && mViewPager != null) {
            Intent intent;
            // Page index 1 is the group tab, so the new-topic screen opens in its group form;
            // pages 0 and 2 use the default form.
            if (mViewPager.getCurrentItem() == 1) {
                intent = NewTopicActivity.createGroupIntent(getActivity());
            } else {
                intent = NewTopicActivity.createDefaultIntent(getActivity());
            }
            startActivityForResult(intent, REQUEST_CODE_PUBLISH_TOPIC);
        } else {
            bRet = super.onOptionsItemSelected(item);
        }
        return bRet;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from the new-topic screen triggers a refresh; any other code is
        // ignored.
        if (requestCode == REQUEST_CODE_PUBLISH_TOPIC && resultCode == 1) {
            if (mPagerAdapter != null) {
                mPagerAdapter.refreshTopics();
            }
        }
    }

    private class SamplePagerAdapter extends FragmentStatePagerAdapter {
        private static final int PAGE_CNT = 3;
        /**
         * Tab titles indexed by page position; their order must match the cases in getItem.
         */
        private String data[] = {"最新的", "我的小组", "最近回复我"};

        private Fragment fragmentTab0;
        private Fragment fragmentTab1;

        public SamplePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_CNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return data[position];
        }

        /**
         * Returns null for a position outside 0 to 2, which getCount never yields.
         */
        @Override
        public Fragment getItem(int pos) {
            Fragment fragment = null;
            switch (pos) {
                case 0:
                    fragment = new TopicFragment();
                    break;
                case 1:
                    fragment = new MyGroupTopicFragment();
                    break;
                case 2:
                    fragment = new ReplyMeFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        /**
         * FragmentStatePagerAdapter may hand back a restored fragment here instead of calling
         * getItem, so the instance actually shown for tabs 0 and 1 is captured from this method.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null && fragment instanceof Fragment) {
                if (position == 0) {
                    fragmentTab0 = (Fragment) fragment;
                }
                if (position == 1) {
                    fragmentTab1 = (Fragment) fragment;
                }
            }
            return fragment;
        }

        public void refreshTopics() {
            if (mViewPager != null) {
                int pos = mViewPager.getCurrentItem();
                // Positions 0 and 2 both refresh the topic list on tab 0; position 1 refreshes the
                // group list. The casts rely on getItem placing TopicFragment at 0 and
                // MyGroupTopicFragment at 1.
                if ((pos == 0 || pos == 2) && fragmentTab0 != null) {
                    ((TopicFragment) fragmentTab0).refreshTopics();
                } else {
                    if (fragmentTab1 != null) {
                        ((MyGroupTopicFragment) fragmentTab1).refreshTopics();
                    }
                }
            }
        }
    }
}
