/*
 * Shows the newest topics as a list that grows page by page, 20 topics per request, with
 * pull-to-refresh. A refresh resets the page counter and the scroll listener and requests page 1;
 * scrolling to the end asks for the next page through the same renderNewest. Responses are merged
 * into mTopicList, while mThreadIdSet drops threads already shown. A click opens the topic at the
 * clicked position in that list. The first load waits until the fragment is both visible and its
 * activity created.
 */
package com.solvilix.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.activity.TopicDetailActivity;
import com.solvilix.community.adapter.TopicAdapter;
import com.solvilix.community.model.Topic;
import com.solvilix.community.model.TopicThread;
import com.solvilix.community.utils.ForumUtils;
import com.solvilix.helper.EndlessScrollListener;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TopicFragment extends CommunityListBaseFragment {

    private TopicAdapter mTopicAdapter;
    private View mFooterView;
    private AdapterView.OnItemClickListener mItemClickListener;
    private EndlessScrollListener mItemScrollListener;
    private int page = 0;
    private List<TopicThread> mTopicList = new ArrayList<TopicThread>();
    /**
     * Ids of the threads in mTopicList, kept in step with it, so a thread that comes back on two
     * pages is shown only once.
     */
    private Set<Long> mThreadIdSet = new HashSet<Long>();
    private boolean mIsVisibleToUser = false;
    private boolean mIsActivityCreated = false;
    private static final int INIT = 0;
    private static final int START = 1;
    private static final int SUCCESS = 2;
    private static final int FAILURE = -1;
    private int mDataStatus = INIT;
    /**
     * Argument key under which newInstance stores the type.
     */
    private static final String FRAGMENT_TYPE = "type";


    public static TopicFragment newInstance(int type) {
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTopicAdapter = new TopicAdapter(getActivity().getApplicationContext());
        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.item_load_more, null);
        mItemClickListener = new TopicItemClickListenter();
        // Load-more: scrollAction shows the footer and requests the next page; finishAction and
        // overAction hide it.
        mItemScrollListener = new EndlessScrollListener() {
            @Override
            protected void scrollAction() {
                showFooterView();
                renderNewest();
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
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // 初始化数据
        if (mIsVisibleToUser && mIsActivityCreated && mDataStatus == INIT) {
            // Whichever of this hook and onActivityCreated runs last starts the first load, and
            // only while the status is INIT.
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

    private void renderNewest() {
        mDataStatus = START;
        // The page is captured when the request is made, so the callback checks the page this
        // response belongs to even if page changes in the meantime. A page of 0 after a refresh
        // becomes a request for page 1.
        final int requestPage = ++page;
        mClient.newestTopic(getActivity(), requestPage, 20, new ModelResponseHandler<Topic>(Topic.class) {
            @Override
            public void onSuccess(int status, Topic topic) {
                if (topic != null) {
                    // Page 1 replaces everything: the list and the id set are both cleared so that
                    // they stay in step.
                    if (requestPage == 1) {
                        mThreadIdSet.clear();
                        mTopicList.clear();
                    }
                    // Example: if page 1 held ids 101 to 120 and page 2 comes back starting with
                    // 120 again, 120 is skipped and only the new ids are appended.
                    for (TopicThread item : topic.threads) {
                        // 防止加载更多的时候重复加载
                        if (!mThreadIdSet.contains(item.id)) {
                            mTopicList.add(item);
                            mThreadIdSet.add(item.id);
                        }
                    }
                    // The adapter is given the whole merged list each time, not just the new page.
                    mTopicAdapter.setTopicData(mTopicList);
                    mDataStatus = SUCCESS;
                    mItemScrollListener.finish();
                    setRefreshFinished(true);
                }
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                // Undo the increment so the failed page is requested again next time; for example,
                // a failure on page 3 sets page back to 2.
                page--;
                mDataStatus = FAILURE;
                mItemScrollListener.finish();
                setRefreshFinished(true);
                if (!handleCommonException(e)) {
                    showToast(e.getMessage());
                }
            }
        });
    }

    @Override
    public int getLayoutResID() {
        return R.layout.community_fragment_topic;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return mTopicAdapter;
    }

    @Override
    protected void onRefresh(View view) {
        // reset scroll listener and topic page
        page = 0;
        mItemScrollListener.reset();
        // This requests page 1, whose response clears the old list and ids before adding the new
        // threads.
        renderNewest();
    }


    private class TopicItemClickListenter implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions outside mTopicList are ignored, so a click on a row without a topic does
            // nothing.
            if (position >= 0 && position < mTopicList.size()) {
                TopicThread topic = mTopicList.get(position);
                String title = ForumUtils.getForumTitleBySlug(topic.forum.slug, topic.forum.title);
                Intent intent = TopicDetailActivity.createIntent(getActivity(), topic.id, title);
                startActivity(intent);
            }
        }
    }

    /**
     * Starts a refresh through the base class, the same way the first load is started.
     */
    public void refreshTopics() {
        startRefreshing();
    }
}
