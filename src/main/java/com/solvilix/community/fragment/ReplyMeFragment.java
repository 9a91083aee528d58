/*
 * Lists the TopicDetail items returned by the replyMe request and opens a topic or a user profile
 * when the adapter reports a tap. There is no paging: each refresh calls replyMe once and replaces
 * the whole list, or shows the empty hint when nothing comes back. The first load starts only when
 * the fragment is both visible and its activity created, whichever happens last, and only while
 * the status is still INIT. The adapter gets this fragment as its callback, so the rows drive
 * jumpTopicDetailPage and jumpUserDetailPage.
 */
package com.solvilix.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.activity.TopicDetailActivity;
import com.solvilix.community.activity.UserProfileActivity;
import com.solvilix.community.adapter.ReplyMeAdapter;
import com.solvilix.community.model.Author;
import com.solvilix.community.model.TopicDetail;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class ReplyMeFragment extends CommunityListBaseFragment implements ReplyMeAdapter.replyMeCallback{

    /**
     * Backing list passed to the adapter; it is cleared and refilled in place on each response
     * that succeeds.
     */
    private List<TopicDetail> topics = new ArrayList<TopicDetail>();
    private ReplyMeAdapter mReplyMeAdapter;
    private boolean mIsVisibleToUser = false;
    private boolean mIsActivityCreated = false;
    private static final int INIT = 0;
    private static final int START = 1;
    private static final int SUCCESS = 2;
    private static final int FAILURE = -1;
    /**
     * INIT until renderReplyMe first runs. Only INIT lets the visibility hooks start a load, so
     * that automatic load happens once.
     */
    private int mDataStatus = INIT;
    private LinearLayout mEmptyContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mReplyMeAdapter = new ReplyMeAdapter(getActivity().getApplicationContext(), this);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The empty hint is looked up in the root view from super.onCreateView; the response
        // handlers toggle it, so it must be found before any load.
        mEmptyContainer = (LinearLayout) rootView.findViewById(R.id.reply_empty_container);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // 初始化数据
        if (mIsVisibleToUser && mIsActivityCreated && mDataStatus == INIT) {
            // Whichever of this hook and onActivityCreated runs last starts the first load.
            startRefreshing();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIsActivityCreated = true;
        // 初始化数据
        if (mIsVisibleToUser && mIsActivityCreated && mDataStatus == INIT) {
            startRefreshing();
        }
    }

    private void renderReplyMe() {
        // 开始获取数据
        mDataStatus = START;
        mClient.replyMe(getActivity().getApplicationContext(), new ModelResponseHandler<TopicDetail>(TopicDetail.class) {
            @Override
            public void onSuccess(int status, List<TopicDetail> data) {
                // A non-empty result replaces the list and hides the empty hint. A null or empty
                // result clears the list and shows the hint instead.
                if (data != null && data.size() > 0) {
                    mEmptyContainer.setVisibility(View.GONE);
                    topics.clear();
                    topics.addAll(data);
                    mReplyMeAdapter.setTopicData(topics);
                } else {
                    // 此状态下才显示不存在记录图片
                    topics.clear();
                    mReplyMeAdapter.setTopicData(topics);
                    mEmptyContainer.setVisibility(View.VISIBLE);
                }
                mDataStatus = SUCCESS;
                setRefreshFinished(true);
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                // On failure the list and the empty hint keep their previous state; only the
                // refresh indicator is stopped, and the message is shown unless
                // handleCommonException dealt with the error.
                mDataStatus = FAILURE;
                setRefreshFinished(true);
                if (!handleCommonException(e)) {
                    showToast(e.getMessage());
                }
            }
        });
    }

    @Override
    public int getLayoutResID() {
        return R.layout.community_fragment_reply_me;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return mReplyMeAdapter;
    }

    @Override
    protected void onRefresh(View view) {
        // Every refresh reloads the complete list; there is no page counter to reset.
        renderReplyMe();
    }

    @Override
    public void jumpTopicDetailPage(long threadId,String title) {
        // Called by the adapter when a row's topic is tapped, with the thread id and title to
        // open.
        Intent intent = TopicDetailActivity.createIntent(getActivity(), threadId, title, true);
        startActivity(intent);
    }

    @Override
    public void jumpUserDetailPage(Author user) {
        // Called by the adapter with the tapped author; its avatar, nickname, username and id are
        // passed on to the profile screen.
        Intent intent = UserProfileActivity.createIntent(getActivity(), user.avatar,
                user.nickname, user.username, user.id);
        startActivity(intent);
    }
}
