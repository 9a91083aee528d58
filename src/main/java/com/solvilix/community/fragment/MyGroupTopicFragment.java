/*
 * Shows the topics of the cached user's team as a paged list with pull-to-refresh and load-more.
 * The first load waits until the fragment is both visible and its activity created. A refresh
 * looks up the team id once through userTeam and keeps it in mTeamId; after that it fetches topic
 * pages through fetchGroupTopic. The refresh path and the endless-scroll path share the page
 * counter, the topic list and the scroll listener, and the team lookup and each topic response
 * call finish on the listener and setRefreshFinished(true). A 404 on the team lookup is treated as
 * having no team and shows the empty hint.
 */
package com.solvilix.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.solvilix.account.UserCache;
import com.solvilix.community.R;
import com.solvilix.community.activity.TopicDetailActivity;
import com.solvilix.community.adapter.SubTopicAdapter;
import com.solvilix.community.model.Team;
import com.solvilix.community.model.TopicThread;
import com.solvilix.community.model.UserGroupTopic;
import com.solvilix.community.utils.ForumUtils;
import com.solvilix.helper.EndlessScrollListener;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class MyGroupTopicFragment extends CommunityListBaseFragment {

    private SubTopicAdapter mTopicAdapter;
    /**
     * Backing list shared with the click listener: a click at position n opens
     * mGroupTopics.get(n), so it must stay in the order handed to the adapter.
     */
    private List<TopicThread> mGroupTopics = new ArrayList<TopicThread>();
    private View mFooterView;
    private AdapterView.OnItemClickListener mItemClickListener;
    private EndlessScrollListener mItemScrollListener;
    /**
     * -1 means the team id is not yet known; onRefresh then looks it up first, and renderTopic
     * ignores -1.
     */
    private long mTeamId = -1;
    private boolean mIsVisibleToUser = false;
    private boolean mIsActivityCreated = false;
    private static final int INIT = 0;
    private static final int START = 1;
    private static final int SUCCESS = 2;
    private static final int FAILURE = -1;
    /**
     * Load status: INIT until the first load starts, then START, SUCCESS or FAILURE. Only INIT
     * lets setUserVisibleHint or onActivityCreated start the first load, so later visibility
     * changes do not reload.
     */
    private int mDataStatus = INIT;
    // 显示空帖提示
    private LinearLayout mEmptyContainer;

    /**
     * Last page requested. It is increased before each request and decreased again on failure:
     * after pages 1 and 2 it is 2, and a failed request for page 3 sets it back to 2, so the next
     * scroll asks for page 3 again.
     */
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTopicAdapter = new SubTopicAdapter(getActivity().getApplicationContext());
        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.item_load_more, null);
        mItemClickListener = new TopicItemClickListenter();
        // Load-more: scrollAction shows the footer and requests the next page for the cached team;
        // finishAction and overAction both hide the footer.
        mItemScrollListener = new EndlessScrollListener() {
            @Override
            protected void scrollAction() {
                showFooterView();
                renderTopic(mTeamId);
            }

            @Override
            protected void finishAction() {
                hideFooterView();
            }

            @Override
            protected void overAction() {
                hideFooterView();
            }
        };
        setListScrollListener(mItemScrollListener);
        setFooterView(mFooterView);
        setListItemClickListener(mItemClickListener);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The empty hint is found in the root view returned by super.onCreateView; the response
        // handlers toggle it, so it has to be set before any load.
        mEmptyContainer = (LinearLayout) rootView.findViewById(R.id.my_group_empty_container);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // 初始化数据
        if (mIsVisibleToUser && mIsActivityCreated && mDataStatus == INIT) {
            // Whichever of this hook and onActivityCreated runs last starts the first load, since
            // both check the same two flags.
            startRefreshing();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIsActivityCreated = true;
        // 初始化数据
        if (mIsVisibleToUser && mIsActivityCreated && mDataStatus == INIT) {
            // Same check as in setUserVisibleHint, for the case where the fragment was already
            // visible before its activity was created.
            startRefreshing();
        }
    }

    private void getUserTeamId() {
        // 开始获取数据
        mDataStatus = START;
        // Looks up the user's team. On success the id is cached and the first page is fetched at
        // once, so the team lookup and page 1 together form one refresh.
        mClient.userTeam(getActivity(), UserCache.userId(getActivity()), new ModelResponseHandler<Team>(Team.class) {
            @Override
            public void onSuccess(int status, Team model) {
                if (model != null) {
                    mEmptyContainer.setVisibility(View.GONE);
                    mTeamId = model.team.id;
                    renderTopic(model.team.id);
                } else {
                    // A null body counts as failure: the refresh ends and the scroll listener is
                    // finished without showing the empty hint.
                    mDataStatus = FAILURE;
                    setRefreshFinished(true);
                    mItemScrollListener.finish();
                }
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                mDataStatus = FAILURE;
                setRefreshFinished(true);
                mItemScrollListener.finish();
                // A true result from handleCommonException means the error was dealt with there.
                // Otherwise a 404 means the user has no team, which ends paging and shows the
                // empty hint with status SUCCESS; other codes show the message.
                if (!handleCommonException(e)) {
                    if (e.getStatusCode() == 404) {
                        mDataStatus = SUCCESS;
                        mItemScrollListener.over();
                        mEmptyContainer.setVisibility(View.VISIBLE);
                    } else {
                        showToast(e.getMessage());
                    }
                }
            }
        });
    }

    private void renderTopic(final long teamId) {
        // Nothing is requested while the fragment is detached or the team id is still -1, and in
        // that case page is not increased.
        if (isAttached()) {
            if (teamId != -1) {
                // page is increased before the call, so the first request after a refresh (page 0)
                // asks for page 1.
                mClient.fetchGroupTopic(getActivity(), teamId, ++page, new ModelResponseHandler<UserGroupTopic>(UserGroupTopic.class) {
                    @Override
                    public void onSuccess(int status, UserGroupTopic topic) {
                        // On the first page the old topics are dropped even when the response is
                        // empty, so a refresh that returns nothing leaves an empty list rather
                        // than stale rows.
                        if (page == 1) {
                            mGroupTopics.clear();
                            mTopicAdapter.setTopicData(mGroupTopics);
                        }
                        if (topic != null && topic.objects.size() > 0) {
                            if (page == 1) {
                                mGroupTopics.clear();
                            }
                            mGroupTopics.addAll(topic.objects);
                            mTopicAdapter.setTopicData(mGroupTopics);
                        } else {
                            // A null or empty page marks the end through over(); the topics
                            // already shown are kept.
                            mItemScrollListener.over();
                        }
                        mDataStatus = SUCCESS;
                        setRefreshFinished(true);
                        mItemScrollListener.finish();
                    }

                    @Override
                    public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                        // Undo the increment so the same page is requested on the next scroll or
                        // refresh.
                        page--;
                        mDataStatus = FAILURE;
                        setRefreshFinished(true);
                        mItemScrollListener.finish();
                        if (!handleCommonException(e)) {
                            showToast(e.getMessage());
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.community_fragment_my_group_topic;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return mTopicAdapter;
    }

    @Override
    protected void onRefresh(View view) {
        // A refresh restarts paging and resets the scroll listener. It then either looks up the
        // team or, if the id is already cached, fetches page 1 directly.
        page = 0;
        mItemScrollListener.reset();
        if (mTeamId == -1) {
            getUserTeamId();
        } else {
            renderTopic(mTeamId);
        }
    }

    public void refreshTopics() {
        startRefreshing();
    }

    /**
     * Opens the detail screen for the clicked topic; positions outside mGroupTopics and null
     * entries are ignored.
     */
    private class TopicItemClickListenter implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= 0 && position < mGroupTopics.size()) {
                TopicThread topic = mGroupTopics.get(position);
                if (topic != null) {
                    // The title for the detail screen is taken from ForumUtils, given the forum's
                    // slug and title.
                    String title = ForumUtils.getForumTitleBySlug(topic.forum.slug, topic.forum.title);
                    Intent intent = TopicDetailActivity.createIntent(getActivity(), topic.id, title);
                    startActivity(intent);
                }
            }
        }
    }
}
