/*
 * Shows a group's newest topic threads page by page. The team id comes from the fragment
 * arguments. The first page loads once the activity is created, and each further page loads when
 * the base class calls scrollingAction. Threads are appended in arrival order, skipping any id
 * already shown, and an empty first page shows a no-topic placeholder.
 */
package com.solvilix.community.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.adapter.SubTopicAdapter;
import com.solvilix.community.model.TopicThread;
import com.solvilix.community.model.UserGroupTopic;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupNewestThreadFragment extends ThreadBaseFragment {

    private SubTopicAdapter mSubTopicAdapter;
    /**
     * Ids of the threads already in mNewestDataList, used to drop threads that appear again on
     * later pages.
     */
    private Set<Long> mBackThreadIds = new HashSet<Long>();
    private List<TopicThread> mNewestDataList = new ArrayList<TopicThread>();

    /**
     * Last page requested. renderTopic increments it before each request, so page 1 is the first
     * one sent.
     */
    private int page = 0;
    private View mNoTopicView;

    public static GroupNewestThreadFragment newInstance(long groupTeamId) {
        GroupNewestThreadFragment instance = new GroupNewestThreadFragment();
        Bundle args = new Bundle();
        args.putLong("team_id", groupTeamId);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        long teamId = getArguments().getLong("team_id");
        renderTopic(teamId);
    }

    private void renderTopic(final long teamId) {

        // No request is made while detached or for a team id of -1.
        if (!isAttached() || teamId == -1) {
            return;
        }

        mClient.fetchGroupTopic(getActivity(), teamId, ++page, new ModelResponseHandler<UserGroupTopic>(UserGroupTopic.class) {
            @Override
            public void onSuccess(int statusCode, UserGroupTopic data) {

                if (isAttached() && data != null) {
                    // Page 1 starts a fresh list: the threads and the seen ids are both cleared
                    // and the placeholder is hidden.
                    if (page == 1) {
                        mNewestDataList.clear();
                        mBackThreadIds.clear();
                        mContainerNoRecord.setVisibility(View.GONE);
                    }
                    if (data.objects != null && data.objects.size() > 0) {
                        for (TopicThread d : data.objects) {
                            // Example: if page 1 held ids 5 and 4 and page 2 returns 4 and 3, only
                            // 3 is added.
                            if (!mBackThreadIds.contains(d.id)) {
                                mNewestDataList.add(d);
                                mBackThreadIds.add(d.id);
                            }
                        }
                        mSubTopicAdapter.setTopicData(mNewestDataList);
                        mScrollListener.finish();
                    } else {
                        // An empty page ends paging. The placeholder is inflated on the first
                        // empty first page and reused after that.
                        mScrollListener.over();
                        if (page == 1) {
                            if (mNoTopicView == null) {
                                mNoTopicView = LayoutInflater.from(getActivity()).inflate(R.layout.community_item_no_topic, null);
                                mContainerNoRecord.addView(mNoTopicView);
                            }
                            mContainerNoRecord.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement errorData) {
                // A failure also stops paging until refreshTopicThread resets the listener.
                mScrollListener.over();
                if (!handleCommonException(error)) {
                    showToast(error.getMessage());
                }
            }
        });
    }

    /**
     * Public entry point to reload from page 1. It resets the page counter and the scroll listener
     * first.
     */
    public void refreshTopicThread() {
        page = 0;
        mScrollListener.reset();
        long teamId = getArguments().getLong("team_id");
        renderTopic(teamId);
    }

    @Override
    protected void scrollingAction() {
        long teamId = getArguments().getLong("team_id");
        renderTopic(teamId);
    }

    @Override
    public BaseAdapter getAdapter() {
        // A new adapter is created and kept on every call. Null is returned when no activity is
        // attached.
        if (isAttached()) {
            mSubTopicAdapter = new SubTopicAdapter(getActivity());
            return mSubTopicAdapter;
        } else {
            return null;
        }
    }
}
