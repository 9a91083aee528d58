/*
 * Builds the group home list: a recommendation carousel and a tag view sit as two list headers
 * above a paged list of newest groups, and a search box opens a results screen. A refresh resets
 * paging and runs a chain of requests: recommended groups, then tags, then the first page of
 * newest groups. Each failure in the chain skips ahead to the newest-group load, so the list still
 * fills. Further pages load as the endless scroll listener reaches the end, and the carousel
 * auto-scrolls only while the fragment is resumed.
 */
package com.solvilix.community.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.activity.GroupSearchResultActivity;
import com.solvilix.community.adapter.GroupMainAdapter;
import com.solvilix.community.helper.GroupRouteController;
import com.solvilix.community.model.Group;
import com.solvilix.community.model.GroupList;
import com.solvilix.community.model.GroupTag;
import com.solvilix.community.view.GroupRecommendView;
import com.solvilix.community.view.GroupTagsView;
import com.solvilix.helper.EndlessScrollListener;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.widget.IndicatorWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@SuppressLint("NewApi")
public class GroupMainFragment extends CommunityListBaseFragment implements GroupTagsView.onGroupTagsCollapseListener, AdapterView.OnItemClickListener {

    private GroupRecommendView mGroupRecommendView;
    private GroupTagsView mGroupTagsView;
    private GroupMainAdapter mGroupMainAdapter;
    /**
     * Last page requested. It is incremented before each request, so the first request after a
     * refresh asks for page 1.
     */
    private int mPage = 0;
    /**
     * mCurCnt counts groups received since the last refresh and mTotalCnt holds the server total.
     * Paging stops when the two are equal.
     */
    private long mCurCnt = 0;
    private long mTotalCnt = 0;
    private View mFooterView;
    /**
     * Stays true until the tag list loads once, so the full-screen indicator is shown for the
     * first load only, not for later refreshes.
     */
    private boolean mIsFirstTime = true;
    private List<Group> mGroupList = new ArrayList<Group>();
    private IndicatorWrapper mIndicatorWrapper;
    private EndlessScrollListener mItemScrollListener;
    private EditText mEtSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mGroupRecommendView = new GroupRecommendView(this);
        mGroupTagsView = new GroupTagsView(getActivity());
        mGroupTagsView.setOnGrouTagsCollapseListener(this);
        mGroupMainAdapter = new GroupMainAdapter(getActivity());
        // The listener drives the footer: the footer appears while the next page loads and hides
        // on finish, end of data or reset.
        mItemScrollListener = new EndlessScrollListener() {
            @Override
            protected void scrollAction() {
                showFooterView();
                renderNewestGroup();
            }
            @Override
            protected void finishAction() {
                hideFooterView();
            }
            @Override
            protected void overAction() {
                hideFooterView();
            }
            @Override
            protected void resetAction() {
                hideFooterView();
            }
        };
        mFooterView = inflater.inflate(R.layout.item_load_more, null);
        mGroupTagsView.getRootView().setTag(new String("abc"));
        // Header order matters: the carousel is list position 0 and the tag view is position 1.
        // onItemClick, onCollapse and getScrollY all rely on this.
        addHeadView(mGroupRecommendView.getRootView());
        addHeadView(mGroupTagsView.getRootView());

        // Header, footer, click and scroll listeners are registered before super.onCreateView,
        // which builds the list that uses them.
        setFooterView(mFooterView);
        setListItemClickListener(this);
        setListScrollListener(mItemScrollListener);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mIndicatorWrapper = (IndicatorWrapper) rootView.findViewById(R.id.indicator);
        mEtSearch = (EditText) rootView.findViewById(R.id.search);
        mEtSearch.setOnFocusChangeListener(mOnSearchFocusChangeListener);
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action opens the results screen. Returning false leaves the
                // event unconsumed, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchStr = StringUtils.trim(v.getText().toString());
                    Intent intent = GroupSearchResultActivity.createIntentWithKeyword(getActivity(),searchStr);
                    startActivity(intent);
                }
                return false;
            }
        });

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startRefreshing();
    }

    @Override
    public void onPause() {
        super.onPause();
        mGroupRecommendView.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scrolling is tied to the resumed state, so the carousel does not keep scrolling
        // while the fragment is paused.
        mGroupRecommendView.startAutoScroll();
    }

    /**
     * First step of the refresh chain. If the recommendation request fails, it hides the indicator
     * and goes straight to the newest groups, skipping the tags.
     */
    private void renderGroup(){
        if(mIsFirstTime){
            mIndicatorWrapper.showIndicator();
        }
        mClient.recommendGroup(getActivity(), new ModelResponseHandler<Group>(Group.class) {
            @Override
            public void onSuccess(int statusCode, List<Group> data) {
                if (isAttached()){
                    mGroupRecommendView.initView(data);
                    renderGroupTags();
                }
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement errorData) {

               if(isAttached()){
                   mIndicatorWrapper.hideIndicator();
                   renderNewestGroup();
               }

            }
        });
    }

    private void renderGroupTags(){
        mClient.groupTags(getActivity(), new ModelResponseHandler<GroupTag>(GroupTag.class) {
            @Override
            public void onSuccess(int statusCode, List<GroupTag> data) {
               // Only a successful tag load clears mIsFirstTime, so after a failed first load the
               // indicator appears again on the next refresh.
               if (isAttached()){
                   mGroupTagsView.initView(data);
                   mIndicatorWrapper.hideIndicator();
                   renderNewestGroup();
                   mIsFirstTime = false;
               }


            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement errorData) {
               if(isAttached()){
                   mIndicatorWrapper.hideIndicator();
                   renderNewestGroup();
               }
            }

        });

    }

    private void renderNewestGroup(){

        // ++mPage both advances the counter and sends the new value. On failure it is decremented,
        // so the next scroll asks for the same page again.
        mClient.newestGroup(getActivity(),++mPage, new ModelResponseHandler<GroupList>(GroupList.class) {
            @Override
            public void onSuccess(int statusCode, GroupList data) {

               // A first page replaces the list, so a refresh shows fresh data instead of
               // appending to the old groups.
               if(mPage == 1){
                   mGroupList.clear();
               }

                if(data.teams!=null){

                    mTotalCnt = data.total;
                    mCurCnt +=data.teams.size();
                    mGroupList.addAll(data.teams);
                    mGroupMainAdapter.setGroups(mGroupList);
                    // Example: with a total of 25 and pages of 10 items, mCurCnt goes 10, 20, 25,
                    // and only the third page stops further loading.
                    if(mTotalCnt == mCurCnt){
                    mItemScrollListener.over();
                    }
                }

                // finish and setRefreshFinished run even when teams is null, so the scroll
                // listener and the refresh state are closed out on every successful response.
                mItemScrollListener.finish();
                setRefreshFinished(true);
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement errorData) {
                mPage--;
                mItemScrollListener.finish();
                setRefreshFinished(true);

              if(!handleCommonException(error)) {
                  showToast(error.getMessage());
              }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are the two headers, so position 2 maps to index 0. Any position
        // outside the group list, such as the footer, is ignored.
        if(position-2>=0&&position-2<mGroupList.size()){
            Group group = mGroupList.get(position-2);
            GroupRouteController.route(getBaseActivity(), group.id);
        }


    }

    @Override
    public int getLayoutResID() {
        return R.layout.community_fragment_group;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return mGroupMainAdapter;
    }

    @Override
    protected void onRefresh(View view) {
        // Resets all paging state before the chain starts, so the page-1 branch in
        // renderNewestGroup clears the old groups.
        mPage = 0;
        mCurCnt = 0;
        mTotalCnt = 0;
        mItemScrollListener.reset();
        renderGroup();
    }

    @Override
    public void onCollapse(boolean isCollap) {
        // From API 11, smoothScrollToPositionFromTop scrolls by item: collapsing returns to the
        // top and expanding brings the tag view (position 1) to the top. Older versions scroll by
        // a pixel distance computed from getScrollY instead.
        if (Build.VERSION.SDK_INT >= 11) {
            if(isCollap){
                mListView.smoothScrollToPositionFromTop(0, 0, 900);

            }else{
                mListView.smoothScrollToPositionFromTop(1,0,400);
            }

       }else{
            if(isCollap){
            mListView.smoothScrollBy(-(getScrollY()), 400);
        }else{
            // Scrolls by the difference between the carousel height and the current offset, which
            // brings the tag view to the top.
            mListView.smoothScrollBy(mGroupRecommendView.getRootView().getHeight() - getScrollY(), 900);

         }

        }

    }
    /**
     * Approximates the scrolled pixels from the first visible child. Example: a carousel height of
     * 300 with first visible position 1 and top -50 gives 300 + 50 = 350, while first visible
     * position 0 with top -120 gives 120. Past position 1, only the partial offset of the first
     * child is counted.
     */
    private int getScrollY() {
        int height = 0;
        View v = mListView.getChildAt(0);
        if (v != null) {
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            int top = v.getTop();
            if (firstVisiblePosition == 1) {
                height = mGroupRecommendView.getRootView().getHeight();
            }
            height += -top;
        }
        return height;
    }

    private View.OnFocusChangeListener mOnSearchFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText et = (EditText)v;
            // The hint is cleared while the field has focus and restored when focus leaves it.
            if (hasFocus) {
                et.setHint("");
            } else {
                et.setHint("搜索你感兴趣的小组");
            }
        }
    };
}
