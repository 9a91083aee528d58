/*
 * Shows the current user's own group: a header with emblem, name, points and rank above a
 * three-page pager of newest, starred and notice thread lists. After the activity is created,
 * obtainTeam fetches the user's team. On success it fills the header, shows the publish menu item
 * and builds the pager; a 404 shows the empty-group view instead. Tab clicks and page swipes both
 * go through the select*Tab methods. These keep the tab highlights in step with the pager and copy
 * the shown child's scroll state into mIsCanScrolling, which the sliding layout reads through
 * getCanSlidingVertical. Each child fragment is given this fragment as its scroll-state listener,
 * and onState re-reads the current page's state.
 */
package com.solvilix.community.fragment;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.account.UserCache;
import com.solvilix.app.BaseFragment;
import com.solvilix.community.CommunityClient;
import com.solvilix.community.R;
import com.solvilix.community.activity.CommunityBaseActivity;
import com.solvilix.community.activity.GroupActivity;
import com.solvilix.community.activity.GroupDespActivity;
import com.solvilix.community.activity.NewTopicActivity;
import com.solvilix.community.model.Team;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.widget.IndicatorWrapper;
import com.solvilix.widget.RoundImageView;
import com.solvilix.widget.SlidingVerticalLayout;

public class MyGroupFragment extends BaseFragment<CommunityClient> implements View.OnClickListener,
        SlidingVerticalLayout.Config, ThreadBaseFragment.onFragmentScrollState {

    /**
     * Request codes that onActivityResult uses to tell the group-description screen's result from
     * the new-topic screen's result.
     */
    private static final int REQUEST_CODE_GROUP_DESCP = 1001;
    private static final int REQUEST_CODE_PUBLISH_TOPIC = 2002;

    /**
     * Both ids stay -1 until obtainTeam succeeds; while mForumId is -1 the publish action does
     * nothing.
     */
    private long mForumId = -1;
    private long mTeamId = -1;
    private View rootView;
    private SlidingVerticalLayout mSlidingVerticalLayout;
    private View mGroupHeader;
    private RoundImageView mGroupAvatar;
    private TextView mGroupTitle;
    private TextView mGroupPoint;
    private TextView mGroupRank;
    private LinearLayout mGroupInfoTab;
    private LinearLayout mGroupNewestTab;
    private LinearLayout mGroupStarredTab;
    private LinearLayout mGroupNoticeTab;
    private ViewPager mGroupViewPager;
    private ViewPagerAdapter mGroupAdapter;
    private IndicatorWrapper mIndicatorWrapper;
    private LinearLayout mGroupEmpty;
    /**
     * Starts false, so getCanSlidingVertical reports false until a child's scroll state is copied
     * in.
     */
    private boolean mIsCanScrolling;
    private MenuItem publishMenuItem = null;
    private CommunityBaseActivity mActivity;

    /**
     * Swipes select the matching tab so its highlight follows the pager; positions 0, 1 and 2 are
     * the ViewPagerAdapter item constants.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int i) {
            switch (i) {
                case 0:
                    selectGroupNewestTab();
                    break;
                case 1:
                    selectGroupStarredTab();
                    break;
                case 2:
                    selectGroupNoticeTab();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * The flag is stored under "hasNotice" and read in obtainTeam to open the notice page first.
     */
    public static MyGroupFragment newInstance(boolean hasNotify) {
        MyGroupFragment fragment = new MyGroupFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("hasNotice", hasNotify);
        fragment.setArguments(bundle);

        return fragment;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a CommunityBaseActivity;
        // onActivityResult checks this reference to decide whether to restart GroupActivity.
        mActivity = (CommunityBaseActivity) activity;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.actionbar_forum, menu);
        publishMenuItem = menu.findItem(R.id.publish);
        // Kept hidden until a team has loaded, because publishing needs mForumId.
        publishMenuItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.publish) {
            // Before the team loads, the tap is still consumed but no screen opens.
            if (mForumId != -1) {
                Intent intent = NewTopicActivity.createIntent(getActivity(), mForumId);
                startActivityForResult(intent, REQUEST_CODE_PUBLISH_TOPIC);
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.community_fragment_my_group, container, false);

        mSlidingVerticalLayout = (SlidingVerticalLayout) rootView.findViewById(R.id.root);
        // The sliding layout asks this fragment, through getCanSlidingVertical, whether it may
        // slide vertically.
        mSlidingVerticalLayout.setConfigListener(this);

        mIndicatorWrapper = (IndicatorWrapper) rootView.findViewById(R.id.indicator_wrapper);

        bindGroupViewElement();
        bindGroupViewEvent();
        return rootView;
    }

    private void bindGroupViewElement() {

        mGroupHeader = mSlidingVerticalLayout.findViewById(R.id.container_header);
        mGroupAvatar = (RoundImageView) mSlidingVerticalLayout.findViewById(R.id.img_my_group_avatar);
        mGroupTitle = (TextView) mSlidingVerticalLayout.findViewById(R.id.textview_my_group_name);
        mGroupPoint = (TextView) mSlidingVerticalLayout.findViewById(R.id.textview_my_group_point);
        mGroupRank = (TextView) mSlidingVerticalLayout.findViewById(R.id.textview_my_group_rank);
        mGroupInfoTab = (LinearLayout) mSlidingVerticalLayout.findViewById(R.id.container_list_title);
        mGroupNewestTab = (LinearLayout) mSlidingVerticalLayout.findViewById(R.id.container_newest);
        mGroupStarredTab = (LinearLayout) mSlidingVerticalLayout.findViewById(R.id.container_essence);
        mGroupNoticeTab = (LinearLayout) mSlidingVerticalLayout.findViewById(R.id.container_notice);
        mGroupEmpty = (LinearLayout) rootView.findViewById(R.id.my_group_empty_container);
    }

    private void bindGroupViewEvent() {

        mGroupHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = GroupDespActivity.createIntent(getActivity(), mTeamId);
                startActivityForResult(intent, REQUEST_CODE_GROUP_DESCP);
            }
        });
        // The newest tab starts highlighted to match the pager's default first page.
        mGroupNewestTab.setSelected(true);
        mGroupNewestTab.setOnClickListener(this);
        mGroupStarredTab.setOnClickListener(this);
        mGroupNoticeTab.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        obtainTeam();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 from the description screen finishes this screen. When it was hosted by
        // GroupActivity, a new GroupActivity is started, so the group is fetched again from
        // scratch.
        if (requestCode == REQUEST_CODE_GROUP_DESCP && resultCode == 1) {
            getActivity().finish();
            if (mActivity instanceof GroupActivity) {
                startActivity(new Intent(getActivity(), GroupActivity.class));
            }
        } else if (requestCode == REQUEST_CODE_PUBLISH_TOPIC && resultCode == 1){
            if(mGroupAdapter != null)
                mGroupAdapter.notifyTopicRefresh();
        }
    }

    private void obtainTeam() {
        if (!isAttached()) return;

        showIndicator();

        // The team is looked up by the user id held in UserCache.
        mClient.userTeam(getActivity(), UserCache.userId(getActivity()), new ModelResponseHandler<Team>(Team.class) {
            @Override
            public void onSuccess(int status, Team team) {
                // A null body only hides the loading indicator.
                if (team == null) {
                    if (isAttached()) hideIndicator();
                    return;
                }
                if (isAttached()) {
                    mGroupHeader.setVisibility(View.VISIBLE);
                    mGroupInfoTab.setVisibility(View.VISIBLE);
                    mSlidingVerticalLayout.setVisibility(View.VISIBLE);
                    if (publishMenuItem != null) publishMenuItem.setVisible(true);

                    // Forum, id, emblem and name come from the nested team object, while points
                    // and rank are read from the outer response.
                    mForumId = team.team.forum.id;
                    mTeamId = team.team.id;
                    mGroupAvatar.setImageUrl(team.team.emblemUrl);
                    mGroupTitle.setText(team.team.name);
                    // Concatenating with an empty string passes text, not a number, to setText.
                    mGroupPoint.setText("" + team.points);
                    mGroupRank.setText("" + team.rank);
                    // A new adapter is built for each successful load, and it creates its three
                    // child fragments for this team id.
                    mGroupAdapter = new ViewPagerAdapter(getChildFragmentManager(), mTeamId);
                    mGroupViewPager = (ViewPager) mSlidingVerticalLayout.findViewById(R.id.viewpager);
                    mGroupViewPager.setAdapter(mGroupAdapter);
                    // A limit of 3 with three pages keeps every page alive, so each child keeps
                    // its loaded list while the user swipes.
                    mGroupViewPager.setOffscreenPageLimit(ViewPagerAdapter.PAGE_COUNT);
                    mGroupViewPager.setOnPageChangeListener(mOnPageChangeListener);
                    mSlidingVerticalLayout.setViewPager(mGroupViewPager);

                    // The pager has no child views before its first layout, so the notice tab is
                    // selected here directly instead of through selectGroupNoticeTab.
                    if (getArguments().getBoolean("hasNotice")) {
                        mGroupNewestTab.setSelected(false);
                        mGroupNoticeTab.setSelected(true);
                        mGroupViewPager.setCurrentItem(ViewPagerAdapter.ITEM_NOTICE_FRAGMENT);
                    }

                    hideIndicator();
                }

            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                if (handleCommonException(e)) return;
                // A 404 is treated as the user having no group. The empty view is shown and this
                // fragment is removed as the sliding layout's config listener.
                if (e.getStatusCode() == 404 && isAttached()) {
                    mGroupEmpty.setVisibility(View.VISIBLE);
                    mSlidingVerticalLayout.setConfigListener(null);
                    hideIndicator();
                } else {
                    if (isAttached()) hideIndicator();
                    showToast(e.getMessage());
                }
            }
        });
    }

    public void onClick(View view) {
        if (view.getId() == R.id.container_newest) {
            selectGroupNewestTab();
        } else if (view.getId() == R.id.container_essence) {
            selectGroupStarredTab();
        } else if (view.getId() == R.id.container_notice) {
            selectGroupNoticeTab();
        }
    }

    private void selectGroupNewestTab() {
        // Does nothing until the pager exists and has laid out at least one page. Taps before the
        // team loads are ignored.
        if (mGroupViewPager != null && mGroupViewPager.getChildCount() != 0) {
            mGroupNewestTab.setSelected(true);
            mGroupStarredTab.setSelected(false);
            mGroupNoticeTab.setSelected(false);
            mGroupViewPager.setCurrentItem(ViewPagerAdapter.ITEM_NEWEST_FRAGMENT);
            setScrollState(ViewPagerAdapter.ITEM_NEWEST_FRAGMENT);
        }
    }


    private void selectGroupStarredTab() {
        if (mGroupViewPager != null && mGroupViewPager.getChildCount() != 0) {
            mGroupNewestTab.setSelected(false);
            mGroupStarredTab.setSelected(true);
            mGroupNoticeTab.setSelected(false);
            mGroupViewPager.setCurrentItem(ViewPagerAdapter.ITEM_STARRED_FRAGMENT);
            setScrollState(ViewPagerAdapter.ITEM_STARRED_FRAGMENT);
        }
    }

    private void selectGroupNoticeTab() {
        if (mGroupViewPager != null && mGroupViewPager.getChildCount() != 0) {
            mGroupNewestTab.setSelected(false);
            mGroupStarredTab.setSelected(false);
            mGroupNoticeTab.setSelected(true);
            mGroupViewPager.setCurrentItem(ViewPagerAdapter.ITEM_NOTICE_FRAGMENT);
            setScrollState(ViewPagerAdapter.ITEM_NOTICE_FRAGMENT);
        }
    }

    /**
     * Called only after the pager, and so mGroupAdapter, exist. getItem returns the held instance,
     * so the state comes from the fragment actually shown.
     */
    private void setScrollState(int position) {
        ThreadBaseFragment threadBaseFragment = (ThreadBaseFragment) mGroupAdapter.getItem(position);
        if (threadBaseFragment != null) {
            setIsCanScrolling(threadBaseFragment.getScrollState());
        }
    }

    public void showIndicator() {
        mIndicatorWrapper.showIndicator();
    }

    public void hideIndicator() {
        mIndicatorWrapper.hideIndicator();
    }

    public void setIsCanScrolling(boolean isCanScrolling) {
        mIsCanScrolling = isCanScrolling;
    }

    @Override
    public boolean getCanSlidingVertical() {
        return mIsCanScrolling;
    }

    @Override
    public void onState() {
        // Re-reads the scroll state of whichever page is current, so only that child decides
        // whether the layout may slide.
        int position = mGroupViewPager.getCurrentItem();
        setScrollState(position);
    }

    /**
     * Holds one fragment per page, created up front with this fragment as each one's scroll-state
     * listener, and gives back the same instances instead of building new ones.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public static final int PAGE_COUNT = 3;
        public static final int ITEM_NEWEST_FRAGMENT = 0;
        public static final int ITEM_STARRED_FRAGMENT = 1;
        public static final int ITEM_NOTICE_FRAGMENT = 2;

        private GroupNewestThreadFragment mGroupNewestThreadFragment;
        private GroupStarredThreadFragment mGroupStarredThreadFragment;
        private GroupNoticeTheadFragment mGroupNoticeTheadFragment;

        public ViewPagerAdapter(FragmentManager fragmentManager, long teamId) {
            super(fragmentManager);
            mGroupNewestThreadFragment = GroupNewestThreadFragment.newInstance(teamId);
            mGroupStarredThreadFragment = GroupStarredThreadFragment.newInstance(teamId);
            mGroupNoticeTheadFragment = GroupNoticeTheadFragment.newInstance(teamId);
            mGroupNewestThreadFragment.setonFragmentScrollState(MyGroupFragment.this);
            mGroupStarredThreadFragment.setonFragmentScrollState(MyGroupFragment.this);
            mGroupNoticeTheadFragment.setonFragmentScrollState(MyGroupFragment.this);
        }

        /**
         * Any position outside 0 to 2 gives null.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            switch (i) {
                case ITEM_NEWEST_FRAGMENT:
                    fragment = mGroupNewestThreadFragment;
                    break;
                case ITEM_STARRED_FRAGMENT:
                    fragment = mGroupStarredThreadFragment;
                    break;
                case ITEM_NOTICE_FRAGMENT:
                    fragment = mGroupNoticeTheadFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        /**
         * Restored fragments do not carry the listener set in the constructor, so it is registered
         * again on each one kept here.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // After recreation the pager returns the restored fragments, so those are kept here.
            if (fragment instanceof GroupNewestThreadFragment) {
                mGroupNewestThreadFragment = (GroupNewestThreadFragment) fragment;
                mGroupNewestThreadFragment.setonFragmentScrollState(MyGroupFragment.this);
            } else if (fragment instanceof GroupStarredThreadFragment) {
                mGroupStarredThreadFragment = (GroupStarredThreadFragment) fragment;
                mGroupStarredThreadFragment.setonFragmentScrollState(MyGroupFragment.this);
            } else if (fragment instanceof GroupNoticeTheadFragment) {
                mGroupNoticeTheadFragment = (GroupNoticeTheadFragment) fragment;
                mGroupNoticeTheadFragment.setonFragmentScrollState(MyGroupFragment.this);
            }
            return fragment;
        }

        /**
         * Refreshes the newest list only while its fragment is attached.
         */
        public void notifyTopicRefresh(){
            if(mGroupNewestThreadFragment != null && mGroupNewestThreadFragment.isAttached()){
                mGroupNewestThreadFragment.refreshTopicThread();
            }
        }

    }
}
