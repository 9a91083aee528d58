/*
 * Lists starred threads for one team, ten per page, and appends each page as the user scrolls.
 * newInstance stores the team id in the arguments. Both onActivityCreated and the base class's
 * scrollingAction read it back with a default of -1, which stops any request. A non-empty page is
 * appended to mStarredDataList and pushed to the adapter. An empty page ends paging, and if it is
 * the first page it also shows a "no starred" view in the no-record container.
 */
package com.solvilix.community.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.adapter.SubTopicAdapter;
import com.solvilix.community.model.StarredPosts;
import com.solvilix.community.model.TopicThread;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class GroupStarredThreadFragment extends ThreadBaseFragment {

    private SubTopicAdapter mSubTopicAdapter;
    /**
     * Collects the threads of every page received so far; the adapter is always given the whole
     * list.
     */
    private List<TopicThread> mStarredDataList = new ArrayList<>();
    /**
     * Last page requested. It is incremented inside the request call, so the first request asks
     * for page 1.
     */
    private int page = 0;

    public static GroupStarredThreadFragment newInstance(long teamId) {
        GroupStarredThreadFragment groupStarredThreadFragment = new GroupStarredThreadFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("teamId", teamId);
        groupStarredThreadFragment.setArguments(bundle);
        return groupStarredThreadFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mContainerNoRecord = (FrameLayout) view.findViewById(R.id.img_no_record);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        renderStarredPosts(getArguments().getLong("teamId", -1));
    }

    private void renderStarredPosts(long teamId) {
        // Returns without a request when detached or when no team id was supplied.
        if (!isAttached() || teamId == -1) return;

        mClient.starredPost(getActivity(), teamId, ++page, 10, new ModelResponseHandler<StarredPosts>(StarredPosts.class) {
            @Override
            public void onSuccess(int status, StarredPosts starredPosts) {
                if (isAttached()) {
                    // An empty page means there is nothing more to load.
                    if (starredPosts.objects.size() != 0) {
                        mStarredDataList.addAll(starredPosts.objects);
                        mSubTopicAdapter.setTopicData(mStarredDataList);
                        mScrollListener.finish();
                    } else {
                        mScrollListener.over();
                        // An empty first page means the team has no starred threads at all, so the
                        // placeholder is shown.
                        if (page == 1) {
                            View viewNoStarred = LayoutInflater.from(getActivity()).inflate(R.layout.community_item_no_starred, null);
                            mContainerNoRecord.addView(viewNoStarred);
                            mContainerNoRecord.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                // Any failure ends scroll paging; the message is toasted only when the common
                // handler does not take the error.
                mScrollListener.over();
                if (!handleCommonException(e)) {
                    showToast(e.getMessage());
                }
            }
        });
    }

    @Override
    public void scrollingAction() {
        renderStarredPosts(getArguments().getLong("teamId", -1));
    }

    @Override
    public BaseAdapter getAdapter() {
        // The adapter is created only while attached and is kept in mSubTopicAdapter, which
        // onSuccess fills; when detached the base class receives null.
        if (isAttached()) {
            mSubTopicAdapter = new SubTopicAdapter(getActivity());
            return mSubTopicAdapter;
        }
        return null;
    }
}
