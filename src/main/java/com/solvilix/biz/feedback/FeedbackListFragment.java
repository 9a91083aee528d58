/*
 * Loads the signed-in user's feedback items, sorts them and shows them in a list, or shows an
 * empty view when there are none. Each time the fragment starts, it shows the loading indicator,
 * fetches the list on an IO thread and handles the result on the main thread. A successful result
 * replaces the held list, sorts it and hands it to the adapter. A failure switches the indicator
 * to its failure state, and the indicator's retry callback runs the same load again. Tapping a row
 * opens the reply screen, using the feedback itself as the first message of the thread.
 */
package com.solvilix.biz.feedback;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.R;
import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.common.api.service.FeedbackService;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.model.FeedbackInfo;
import com.solvilix.biz.common.model.FeedbackList;
import com.solvilix.biz.common.model.FeedbackReply;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 查看个人反馈列表的界面
 */
public class FeedbackListFragment extends BizBase implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Loading and failure state wrapper; its retry callback, set in onCreateView, calls
     * loadFeedbacks again.
     */
    private IndicatorWrapper indicator;
    private FeedbackListAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;

    /**
     * Backing list owned by the fragment, cleared and refilled on every successful load, then
     * sorted in place before it goes to the adapter.
     */
    private List<FeedbackInfo> feedbacks = new ArrayList<FeedbackInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_fragment_my_feedback, container, false);
        indicator = (IndicatorWrapper) view.findViewById(R.id.indicator_wrapper);
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadFeedbacks();
            }
        });
        emptyView = view.findViewById(R.id.feedbak_blank);

        adapter = new FeedbackListAdapter(getContext());
        adapter.setListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.feedback_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading from onStart rather than onCreateView means the list refreshes whenever the
        // fragment becomes visible again, for example after returning from the reply screen.
        loadFeedbacks();
    }

    private void loadFeedbacks() {
        // Skips the request when the host activity is gone, so no indicator or views are touched
        // for a dead screen.
        if (!isActivityAlive()) {
            return;
        }
        showLoadingIndicator();
        // The request runs on an IO thread and its callbacks run on the main thread;
        // bindUntilEvent(DESTROY) unsubscribes when the fragment is destroyed, so a late response
        // does not reach released views.
        FeedbackService.getInstance(getActivity())
                .getMyFeedbackList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<FeedbackList>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<FeedbackList>() {
                    @Override
                    public void onSuccess(FeedbackList feedbackList) {
                        showFeedbacks(feedbackList);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        // Shows the failure state first so the user can tap to retry; the error
                        // message is toasted only when handleException returns false.
                        showError();
                        if (!handleException(e)) {
                            toast(e.getMessage());
                        }
                    }

                    @Override
                    public void onAuthenticationFailure() {
                        // On a timed-out login the indicator is hidden, the user is told to log in
                        // again, and the host activity is closed.
                        hideLoadingIndicator();
                        toast("登录超时，请重新登录");
                        getActivity().finish();
                    }
                });
    }

    public void showFeedbacks(FeedbackList feedbackList) {
        // Clears and refills instead of replacing the list, so the same list object is the one
        // sorted and handed to the adapter.
        feedbacks.clear();
        feedbacks.addAll(feedbackList.objects);
        refreshViews();
        // The indicator is hidden only after the views are switched, so there is no frame with
        // neither loading nor content.
        hideLoadingIndicator();
    }

    private void refreshViews() {
        // With an empty result the adapter is not updated; its old rows stay in it but the list is
        // made invisible and the empty view takes its place.
        if (!feedbacks.isEmpty()) {
            sortFeedbacks(feedbacks);
            adapter.setItems(feedbacks);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    private List<FeedbackInfo> sortFeedbacks(List<FeedbackInfo> list) {
        Collections.sort(list, new Comparator<FeedbackInfo>() {
            @Override
            public int compare(FeedbackInfo i1, FeedbackInfo i2) {
                // 没读的排最前, 然后是按时间倒序
                if (i1.isRead && !i2.isRead) {
                    // A read item sorts after an unread one; e.g. i1 read and i2 unread returns 1,
                    // so i2 comes first.
                    return 1;
                } else if (!i1.isRead && i2.isRead) {
                    return -1;
                } else {
                    // When both have the same read state, the comparison is negated to give newest
                    // first; an item updated later sorts before one updated earlier.
                    return -i1.updatedAt.compareTo(i2.updatedAt);
                }
            }
        });
        return list;
    }

    @Override
    public void onItemClick(int position) {
        // A null item is ignored, so a tap that does not map to a feedback opens nothing.
        FeedbackInfo info = (FeedbackInfo) adapter.getItem(position);
        if (info != null) {
            // adapt to ReplyInfo
            FeedbackReply.ReplyInfo replyInfo = new FeedbackReply.ReplyInfo();
            // The original feedback is repackaged as a reply so the reply screen can show it as
            // the first entry, with the reporter as its author.
            replyInfo.content = info.content;
            replyInfo.userId = info.reporterId;
            replyInfo.createdAt = info.createdAt;

            FeedbackReplyActivity.Data data = new FeedbackReplyActivity.Data();
            data.feedbackStatus = info.status;
            data.feedbackId = info.id;
            data.firstReplyInfo = replyInfo;

            // Passes the feedback's status and id together with that first reply to the reply
            // screen.
            startActivity(FeedbackReplyActivity.createIntent(getContext(), data));
        }
    }

    /**
     * Null checks guard calls made before onCreateView has bound the indicator.
     */
    private void showLoadingIndicator() {
        if (indicator != null) {
            indicator.showLoading();
        }
    }

    private void hideLoadingIndicator() {
        if (indicator != null) {
            indicator.hideLoading();
        }
    }

    private void showError() {
        if (indicator != null) {
            indicator.showFailure();
        }
    }
}
