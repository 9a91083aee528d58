/*
 * Fetches a list of TopicDetail entries from ForumService.getReplyMeTopics in one request, with no
 * paging, and shows it in a list. Activity creation and swipe-to-refresh both call reload, and
 * each result replaces the adapter's contents and toggles the empty panel. The fragment also acts
 * as the adapter's ReplyActionListener, opening the topic detail screen or the author's profile.
 */
package com.solvilix.biz.forum.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.trello.rxlifecycle.android.FragmentEvent;
import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.common.api.service.ForumService;
import com.solvilix.biz.common.model.Author;
import com.solvilix.biz.common.model.TopicDetail;
import com.solvilix.community.activity.TopicDetailActivity;
import com.solvilix.biz.forum.adapter.ReplyMeAdapter;
import com.solvilix.biz.profile.activity.ProfileActivity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReplyMeFragment extends BizBase implements ReplyMeAdapter.ReplyActionListener {

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyContainer;
    /**
     * True from the start of reload until its response or failure arrives; the swipe listener
     * ignores swipes while it is set.
     */
    private boolean refreshing;
    private ReplyMeAdapter replyAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against container for its layout parameters but not attached; the fragment
        // manager adds the returned view.
        View view = inflater.inflate(R.layout.biz_fragment_reply_me, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_298_green_186_green));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!refreshing) {
                    reload();
                }
            }
        });
        emptyContainer = (LinearLayout) view.findViewById(R.id.reply_empty_container);
        replyAdapter = new ReplyMeAdapter(getActivity(), this);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(replyAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reload();
    }

    private void reload() {
        setRefreshing(true);
        // The request runs on the io scheduler and its result is handled on the main thread. The
        // subscription ends at DESTROY, so handlers never touch a destroyed fragment.
        ForumService.getInstance(getActivity()).getReplyMeTopics().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new SBRespHandler() {
            @Override
            public void onSuccess(Object data) {
                // The response object is cast to a list of TopicDetail without a check.
                showReplies((List<TopicDetail>) data);
            }

            public void showReplies(List<TopicDetail> replies) {
                if (isActivityAlive()) {
                    // A null or empty list shows the empty panel and clears the adapter's earlier
                    // replies.
                    if (replies == null || replies.isEmpty()) {
                        replyAdapter.setDetails(new ArrayList<TopicDetail>());
                        emptyContainer.setVisibility(View.VISIBLE);
                    } else {
                        replyAdapter.setDetails(replies);
                        emptyContainer.setVisibility(View.GONE);
                    }
                    setRefreshing(false);
                }
            }

            @Override
            public void onFailure(RespException error) {
                if (isActivityAlive()) {
                    setRefreshing(false);
                    // BizBase's handleException gets the first chance; only when it returns false
                    // is the error message shown as a toast.
                    if (!handleException(error)) {
                        toast(error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The flag updates immediately, while the spinner change is posted to the layout's queue and
     * applied later on the UI thread.
     */
    private void setRefreshing(final boolean refreshing) {
        this.refreshing = refreshing;
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void onThreadClick(long id, String title) {
        // Uses the four-argument createIntent with true, while the topic list passes only the id
        // and title.
        startActivity(TopicDetailActivity.createIntent(getActivity(), id, title, true));
    }

    @Override
    public void onAuthorClick(Author author) {
        // The numeric author id is turned into a string by concatenating it with an empty string.
        startActivity(ProfileActivity.newIntent(getActivity(), author.id + ""));
    }
}
