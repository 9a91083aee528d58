/*
 * Fetches the list of comments others have replied to once when the screen is created, showing a
 * loading indicator during the request and an empty-state view when nothing comes back. The
 * activity owns the list that backs the adapter: the fetch callback appends to it and hands it
 * back to the adapter. The adapter's row callbacks pass a position, which is looked up in that
 * same list to open a user profile, an article's details or its comment screen.
 */
package com.solvilix.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.adapter.ReplyedCommentListAdapter;
import com.solvilix.community.model.ReplyedComment;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.widget.IndicatorWrapper;

import java.util.ArrayList;
import java.util.List;

public class FootprintReplyedCommentActivity extends CommunityBaseActivity implements ReplyedCommentListAdapter.ReplyedCommentCallBack{
    private IndicatorWrapper mIndicatorWrapper;
    private ListView mReplyedCommentListView;
    /**
     * The same list instance is given to the adapter in onCreate and later appended to, so it is
     * created with the field rather than in the callback.
     */
    private List<ReplyedComment> mReplyedCommentList = new ArrayList<ReplyedComment>();
    private ReplyedCommentListAdapter mReplyedCommentListAdapter;
    private LinearLayout mEmptyView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_footprint_new_replyed_comment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mIndicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        mEmptyView = (LinearLayout) findViewById(R.id.reply_empty_container);

        mReplyedCommentListAdapter = new ReplyedCommentListAdapter(FootprintReplyedCommentActivity.this);
        // The adapter gets the still-empty list before the request starts, so the ListView begins
        // with zero rows.
        mReplyedCommentListAdapter.setReplyedCommentList(mReplyedCommentList);

        mReplyedCommentListView = (ListView) findViewById(R.id.list);
        mReplyedCommentListView.setAdapter(mReplyedCommentListAdapter);

        // The request is started last because its callback uses the adapter and the empty view
        // bound above.
        renderReplyedCommentList();
    }

    private void renderReplyedCommentList() {
        showIndicator();
        mClient.footprintReplyedComment(
                this,
                new ModelResponseHandler<ReplyedComment>(ReplyedComment.class) {
                    @Override
                    public void onSuccess(int code, List<ReplyedComment> replyedCommentList) {
                        // The indicator is hidden on both success and failure, so it never stays
                        // up after a response.
                        hideIndicator();
                        // A null or empty result shows the empty container and leaves the list
                        // untouched; e.g. an empty array from the server gives zero rows plus the
                        // visible empty view.
                        if (replyedCommentList != null && replyedCommentList.size() > 0) {
                            mEmptyView.setVisibility(View.GONE);
                            // Items are appended, not replacing earlier ones; the request is made
                            // only from onCreate here, so the list holds a single response.
                            mReplyedCommentList.addAll(replyedCommentList);
                            // Passing the same list again after appending is how the adapter
                            // learns about the new rows in this code.
                            mReplyedCommentListAdapter.setReplyedCommentList(mReplyedCommentList);
                        } else {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    @Override
                    public void onFailure(ModelResponseException e, JsonElement errorJson) {
                        hideIndicator();
                        // A toast with the exception message appears only when
                        // handleCommonException returns false.
                        if (!handleCommonException(e)) {
                            showToast(e.getMessage());
                        }
                    }
                }
        );
    }

    @Override
    public void jumpToUserProfile(int pos) {
        // Positions outside the list are ignored; e.g. pos 3 on a three-item list opens nothing.
        if (pos >= 0 && pos < mReplyedCommentList.size()) {
            ReplyedComment replyedComment = mReplyedCommentList.get(pos);
            startActivity(
                    UserProfileActivity.createIntent(
                            this,
                            replyedComment.user.avatar,
                            replyedComment.user.nickname,
                            replyedComment.user.username,
                            replyedComment.user.id
                    )
            );
        }
    }

    @Override
    public void jumpToFootPrintDetail(int pos) {
        if (pos >= 0 && pos < mReplyedCommentList.size()) {
            ReplyedComment replyedComment = mReplyedCommentList.get(pos);
            // Only the article id is passed on, built with the application context.
            startActivity(FootprintDetailsActivity.createIntent(getApplicationContext(), replyedComment.articleId));
        }
    }

    @Override
    public void jumpToFootPrintComment(int pos) {
        if (pos >= 0 && pos < mReplyedCommentList.size()) {
            ReplyedComment replyedComment = mReplyedCommentList.get(pos);
            // Uses the same article id as the details jump but opens the comment screen instead.
            startActivity(FootprintCommentActivity.createIntent(getApplicationContext(), replyedComment.articleId));
        }
    }


    private void showIndicator() {
        // Both indicator helpers check for null, so a layout without the wrapper view still loads
        // its data.
        if (mIndicatorWrapper != null) {
            mIndicatorWrapper.showIndicator();
        }
    }

    private void hideIndicator() {
        if (mIndicatorWrapper != null) {
            mIndicatorWrapper.hideIndicator();
        }
    }
}
