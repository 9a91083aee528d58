/*
 * Shows a group's notices in a single load. The notification request does not carry the team id,
 * so the result is accepted only when its first notice belongs to the team from the arguments.
 * Otherwise, or when the list is empty, a no-notification view is shown. Paging is stopped after
 * any successful response.
 */
package com.solvilix.community.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.biz.group.adapter.NoticeAdapter;
import com.solvilix.community.model.GroupNotice;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;

import java.util.List;

public class GroupNoticeTheadFragment extends ThreadBaseFragment {

    private NoticeAdapter mNoticeAdapter;

    /**
     * Stores the team id under "teamId". The readers default to -1, which renderGroupNotification
     * treats as no team.
     */
    public static GroupNoticeTheadFragment newInstance(long teamid) {
        GroupNoticeTheadFragment instance = new GroupNoticeTheadFragment();
        Bundle args = new Bundle();
        args.putLong("teamId", teamid);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        renderGroupNotification(getArguments().getLong("teamId",-1));
    }

    private void renderGroupNotification(final long teamId) {

        if (!isAttached() || teamId == -1) {
            return;
        }

        mClient.groupNotification(getActivity(), new ModelResponseHandler<GroupNotice>(GroupNotice.class) {
            @Override
            public void onSuccess(int statusCode, List<GroupNotice> data) {

                if (isAttached()) {
                    // Only data.get(0) is checked, so the whole list is taken when the first
                    // notice matches. An empty list goes to the placeholder branch.
                    if (data.size() != 0 && teamId == data.get(0).teamId) {
                        mScrollListener.over();
                        // No further loads follow a match: paging is stopped and the list
                        // listeners are removed before the notices are added.
                        removeAllListViewListener();
                        mNoticeAdapter.addNotices(data);
                    } else {
                        displayNoRecord();
                        mScrollListener.over();
                        }
                }
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement errorData) {

              // Errors that the base class handles are left to it. Only other errors show the
              // placeholder and stop loading.
              if (!handleCommonException(error)) {
                  if (isAttached()) {
                      displayNoRecord();
                      mScrollListener.over();
                      removeAllListViewListener();
                  }
              }
            }
        });
    }

    @Override
    public void scrollingAction() {
     // Scrolling sends the same request again with the stored team id, since the request has no
     // page parameter.
     renderGroupNotification(getArguments().getLong("teamId", -1));
    }


    /**
     * Inflates a new placeholder on each call and adds it to the container before making the
     * container visible.
     */
    private void displayNoRecord() {

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.community_item_no_notifaction, null);
        mContainerNoRecord.addView(v);
        mContainerNoRecord.setVisibility(View.VISIBLE);
    }


    @Override
    public BaseAdapter getAdapter() {
        // The adapter field is replaced on every call. Null is returned while detached.
        if (isAttached()) {
            mNoticeAdapter = new NoticeAdapter(getActivity());
            return mNoticeAdapter;

        } else {
            return null;
        }

    }

}
