/*
 * Shows one team's page: a header child fragment with the team profile and join button, above a
 * tabbed pager of thread lists (newest, starred and, when the notice flag is set, notice) inside a
 * vertically sliding layout. onCreateView reads the team id and notice flag, then
 * onActivityCreated binds the header and tabs and sends two requests: one decides the join button,
 * the other loads the team and, on success, fills the header and builds the pager. Tab clicks and
 * page swipes both go through the select*Tab methods, which keep tab highlight, pager page and
 * mIsCanScrolling in step. The sliding layout polls that flag through getCanSlidingVertical, and
 * the thread fragments call onState so it is refreshed from whichever page is current.
 */
package com.solvilix.community.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.solvilix.app.BaseFragment;
import com.solvilix.community.CommunityClient;
import com.solvilix.community.R;
import com.solvilix.community.activity.GroupDespDetailActivity;
import com.solvilix.community.model.Group;
import com.solvilix.community.utils.DateFormatUtils;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.Model;
import com.solvilix.widget.IndicatorWrapper;
import com.solvilix.widget.SlidingVerticalLayout;

import org.apache.commons.lang.StringUtils;

public class UserGroupFragment extends BaseFragment<CommunityClient> implements View.OnClickListener,
        SlidingVerticalLayout.Config, ThreadBaseFragment.onFragmentScrollState {

    private SlidingVerticalLayout rootView;
    private GroupHeaderFragment mGroupHeader;
    private LinearLayout mGroupNewestTab;
    private LinearLayout mGroupStarredTab;
    private LinearLayout mGroupNoticeTab;
    private ImageView mGroupNoticeTabDivide;
    private ViewPager mGroupViewPager;
    private ViewPagerAdapter mGroupAdapter;
    /**
     * Whether the sliding layout may move vertically; false until setScrollState copies the
     * current page fragment's scroll state into it.
     */
    private boolean mIsCanScrolling;
    private long mTeamId;
    /**
     * JSON of the last successfully loaded team, null before that; the description click listener
     * only opens the detail screen once it is non-blank.
     */
    private String mStrGroupModel;
    private boolean mHasNotice;

    private IndicatorWrapper mIndicatorWrapper;


    /**
     * The argument keys written here are the ones onCreateView reads back; a teamId of -1 makes
     * renderTeamProfile send no request, so no pager is ever built.
     */
    public static UserGroupFragment newInstance(long teamId, boolean hasNotice) {

        UserGroupFragment f = new UserGroupFragment();
        Bundle args = new Bundle();
        args.putLong("teamId", teamId);
        args.putBoolean("hasNotice", hasNotice);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.community_fragment_user_group, container, false);

        rootView = (SlidingVerticalLayout) contentView.findViewById(R.id.root);
        rootView.setConfigListener(this);

        mIndicatorWrapper = (IndicatorWrapper) contentView.findViewById(R.id.indicator_wrapper);

        // Arguments are read here rather than in onCreate, so mTeamId and mHasNotice are only
        // valid after the view has been created.
        mTeamId = getArguments().getLong("teamId");
        mHasNotice = getArguments().getBoolean("hasNotice", false);

        return contentView;
    }

    /**
     * The header transaction is committed asynchronously, so setTeamId is called on the new
     * instance before it is attached; the tab views are looked up in rootView, so this must run
     * after onCreateView.
     */
    private void bindGroupViewElementAndEvent() {

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        mGroupHeader = new GroupHeaderFragment();
        ft.replace(R.id.layout_header, mGroupHeader);
        ft.commitAllowingStateLoss();

        mGroupHeader.setTeamId(mTeamId);

        mGroupNewestTab = (LinearLayout) rootView.findViewById(R.id.container_newest);
        mGroupStarredTab = (LinearLayout) rootView.findViewById(R.id.container_essence);
        mGroupNoticeTab = (LinearLayout) rootView.findViewById(R.id.container_notice);
        mGroupNoticeTabDivide = (ImageView) rootView.findViewById(R.id.notice_tab_divide);

        // Newest starts highlighted because a newly set adapter opens on page 0.
        mGroupNewestTab.setSelected(true);
        mGroupNewestTab.setOnClickListener(this);
        mGroupStarredTab.setOnClickListener(this);
        mGroupNoticeTab.setOnClickListener(this);

        // Without notices the notice tab and its divider are hidden, matching the adapter, which
        // then exposes only two pages.
        if (!mHasNotice) {
            mGroupNoticeTab.setVisibility(View.GONE);
            mGroupNoticeTabDivide.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binding comes first because both response callbacks write into mGroupHeader.
        bindGroupViewElementAndEvent();
        renderJoinBtn();
        renderTeamProfile();
    }

    /**
     * A successful group-info response hides the join button, and a 404 shows it; any other
     * failure leaves its visibility as it was.
     */
    public void renderJoinBtn() {
        mClient.myGroupInfo(getActivity(), new DataResponseHandler() {
            @Override
            public void onSuccess(int status, JsonElement element) {
                mGroupHeader.setJoinBtnVisibility(false);
            }

            @Override
            public void onFailure(ModelResponseException exception, JsonElement errorResponse) {
                if (exception.getStatusCode() == 404) {
                    mGroupHeader.setJoinBtnVisibility(true);
                }
            }
        });
    }

    private void renderTeamProfile() {

        // Runs only while attached and with a real team id; otherwise the pager stays null and
        // every tab click returns early.
        if (isAttached() && mTeamId!=-1) {
            showIndicator();
            mClient.team(getActivity(), mTeamId,
                    new ModelResponseHandler<Group>(Group.class) {
                        @Override
                        public void onSuccess(int status, Group group) {
                            if (group != null && isAttached()) {

                                // Kept as JSON so the description listener below can hand the
                                // whole team to the detail activity.
                                mStrGroupModel = Model.toJson(group);

                                rootView.setVisibility(View.VISIBLE);
                                mGroupHeader.setGroupAvatar(group.emblemUrl);
                                mGroupHeader.setGroupRank("" + group.rank);
                                mGroupHeader.setGroupCheckinPercent(group.checkinRate);
                                mGroupHeader.setGroupPoint("" + group.points);
                                mGroupHeader.setGroupTitle(group.name);
                                mGroupHeader.setGroupLeader("组长：" + group.leader.nickname);
                                mGroupHeader.setGroupMotto(group.motto);

                                mGroupHeader.setGroupDesp(group.description);
                                mGroupHeader.setGroupExspanListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        if (StringUtils.isNotBlank(mStrGroupModel)) {

                                            startActivity(GroupDespDetailActivity.createIntent(getActivity(), mStrGroupModel, mTeamId));
                                        }
                                    }
                                });

                                String strDate = "创办时间：" + DateFormatUtils.convertDate(group.createTime);
                                mGroupHeader.setGroupFoundDate(strDate);

                                // The adapter and pager are created only on a successful load, so
                                // each successful call replaces the previous adapter and its three
                                // child fragments.
                                mGroupAdapter = new ViewPagerAdapter(getChildFragmentManager(), mTeamId, mHasNotice);
                                mGroupViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
                                mGroupViewPager.setOnPageChangeListener(mOnPageChangeListener);
                                mGroupViewPager.setAdapter(mGroupAdapter);
                                // Using the page count as the offscreen limit keeps every thread
                                // list alive, e.g. 3 pages stay loaded when notices exist, 2
                                // otherwise.
                                mGroupViewPager.setOffscreenPageLimit(mGroupAdapter.getCount());

                                rootView.setViewPager(mGroupViewPager);

                                // Teams with notices open on the notice tab (page 2) instead of
                                // newest.
                                if (mHasNotice) {
                                    selectGroupNoticeTab();
                                }

                                hideIndicator();
                            }
                        }


                        @Override
                        public void onFailure(ModelResponseException error, JsonElement errorResponse) {

                            // The base class gets the first chance to handle the error; only
                            // unhandled errors show their message as a toast.
                            if (!handleCommonException(error))
                                showToast(error.getMessage());
                        }
                    });
        }
    }

    /**
     * Tabs are told apart by view id, and each id maps to one select method.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.container_newest) {
            selectGroupNewestTab();
        } else if (v.getId() == R.id.container_essence) {
            selectGroupStarredTab();
        } else if (v.getId() == R.id.container_notice) {
            selectGroupNoticeTab();
        }
    }

    private void selectGroupNewestTab() {

        // Returns while the pager is missing or has no child pages yet, so an early tap changes
        // neither highlight nor page.
        if (mGroupViewPager == null || mGroupViewPager.getChildCount() == 0) {
            return;
        }

        mGroupNewestTab.setSelected(true);
        mGroupStarredTab.setSelected(false);
        mGroupNoticeTab.setSelected(false);
        // setCurrentItem can fire onPageSelected, which calls back into this method, so a tap may
        // run it twice; both runs set the same state.
        mGroupViewPager.setCurrentItem(0);
        // Vertical sliding then follows the scroll state of the fragment now on screen.
        setScrollState(ViewPagerAdapter.ITEM_NEWEST_FRAGMENT);
    }

    private void selectGroupStarredTab() {

        if (mGroupViewPager == null || mGroupViewPager.getChildCount() == 0) {
            return;
        }

        mGroupNewestTab.setSelected(false);
        mGroupStarredTab.setSelected(true);
        mGroupNoticeTab.setSelected(false);
        mGroupViewPager.setCurrentItem(1);
        setScrollState(ViewPagerAdapter.ITEM_STARRED_FRAGMENT);
    }

    private void selectGroupNoticeTab() {

        // the pager only exists once the team profile has loaded
        if (mGroupViewPager == null) {
            return;
        }

        mGroupNewestTab.setSelected(false);
        mGroupStarredTab.setSelected(false);
        mGroupNoticeTab.setSelected(true);
        mGroupViewPager.setCurrentItem(2);
        setScrollState(ViewPagerAdapter.ITEM_NOTICE_FRAGMENT);
    }

    /**
     * Only page selection matters here: a swipe to index 0, 1 or 2 runs the same tab method as a
     * tap, so the highlight follows swipes.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {

            switch (pos) {
                case ViewPagerAdapter.ITEM_NEWEST_FRAGMENT:
                    selectGroupNewestTab();
                    break;

                case ViewPagerAdapter.ITEM_STARRED_FRAGMENT:
                    selectGroupStarredTab();
                    break;

                case ViewPagerAdapter.ITEM_NOTICE_FRAGMENT:
                    selectGroupNoticeTab();
                    break;
            }
        }
    };

    /**
     * getItem returns the adapter's stored instance rather than a new one, so this reads the live
     * fragment's state; for an index outside the page count getItem gives null and the flag keeps
     * its old value.
     */
    private void setScrollState(int pos) {

        ThreadBaseFragment fragment = (ThreadBaseFragment) mGroupAdapter.getItem(pos);
        if (fragment != null) {
            setIsCanScrolling(fragment.getScrollState());
        }
    }

    /**
     * All three thread fragments are created in the constructor, and each registers the outer
     * fragment as its scroll-state listener; getItem only hands out these same instances.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Page indices shared by the tab methods, onPageSelected and setScrollState.
         */
        public static final int ITEM_NEWEST_FRAGMENT = 0;
        public static final int ITEM_STARRED_FRAGMENT = 1;
        public static final int ITEM_NOTICE_FRAGMENT = 2;

        private int pageCnt;

        private GroupNewestThreadFragment mGroupNewestThreadFragment;
        private GroupStarredThreadFragment mGroupStarredThreadFragment;
        private GroupNoticeTheadFragment mGroupNoticeTheadFragment;

        public ViewPagerAdapter(FragmentManager fm, long teamId, boolean mHasNotice) {
            super(fm);

            mGroupNewestThreadFragment = GroupNewestThreadFragment.newInstance(teamId);
            mGroupStarredThreadFragment = GroupStarredThreadFragment.newInstance(teamId);
            mGroupNoticeTheadFragment = GroupNoticeTheadFragment.newInstance(teamId);
            mGroupNewestThreadFragment.setonFragmentScrollState(UserGroupFragment.this);
            mGroupStarredThreadFragment.setonFragmentScrollState(UserGroupFragment.this);
            mGroupNoticeTheadFragment.setonFragmentScrollState(UserGroupFragment.this);

            // The notice fragment is built even when pageCnt is 2, but getItem never returns it
            // then.
            pageCnt = mHasNotice ? 3 : 2;
        }

        @Override
        public Fragment getItem(int pos) {

            ThreadBaseFragment fragment = null;

            // Positions at or beyond pageCnt fall through and yield null, e.g. position 2 when
            // there are no notices.
            if (pos < pageCnt) {
                switch (pos) {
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
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return pageCnt;
        }
    }

    public void showIndicator() {
        mIndicatorWrapper.showIndicator();
    }

    public void hideIndicator() {
        mIndicatorWrapper.hideIndicator();
    }

    /**
     * Polled by the SlidingVerticalLayout through its Config callback set in onCreateView.
     */
    @Override
    public boolean getCanSlidingVertical() {
        return mIsCanScrolling;
    }

    public void setIsCanScrolling(boolean isCanScrolling) {
        mIsCanScrolling = isCanScrolling;
    }

    /**
     * Called by a thread fragment when its scroll state changes, so the flag is re-read from
     * whichever page is current.
     */
    @Override
    public void onState() {
        int pos = mGroupViewPager.getCurrentItem();
        setScrollState(pos);
    }
}
