/*
 * RecyclerView adapter for comment rows. Each bound row shows the author's avatar, nickname,
 * relative post time, body, and vote count with a voted or unvoted icon. Taps go three ways. The
 * avatar opens that user's profile. The vote label and the popup's report entry call back into
 * CommentActionListener with the row position. The more button opens that popup. addItems appends
 * items and refreshes the whole list.
 */
package com.solvilix.biz.askanswer.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvilix.api.ask.model.AskAnswerComment;
import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.askanswer.R;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.common.util.TimeAgoUtils;
import com.solvilix.biz.profile.activity.ProfileActivity;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CommentListAdapter extends BaseRecyclerAdapter {

    /**
     * Parses createdAt for TimeAgoUtils. The Z pattern letter expects an offset written like
     * +0800, and a single instance is reused across all binds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    /**
     * May be null. Every callback checks it first, so without a listener, vote and report taps do
     * nothing.
     */
    private CommentActionListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CommentViewHolder vh = (CommentViewHolder) holder;
        bindComment(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }


    public CommentListAdapter(Context context, CommentActionListener listener) {
        super(context);
        this.listener = listener;
    }

    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(context).
                inflate(R.layout.biz_ask_answer_item_comment_list, parent, false);
        return new CommentViewHolder(contentView);
    }

    public void bindComment(final CommentViewHolder vh, final int position) {
        // Items must be AskAnswerComment with a non-null user, because nickname, avatar and id are
        // all read from it.
        final AskAnswerComment comment = (AskAnswerComment) getItem(position);
        vh.username.setText(comment.user.nickname);
        vh.date.setText(TimeAgoUtils.formatTimeAgoFromString(comment.createdAt, dateFormat));
        vh.content.setText(comment.body);
        ImageLoader.loadImage(this.context, vh.avatar, comment.user.avatar);
        // Listeners are set again on every bind, which replaces those left from the row's previous
        // item when the holder is recycled.
        vh.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(ProfileActivity.newIntent(context,comment.user.id));
            }
        });
        // The icon reflects comment.voted as stored. The adapter never changes voted or numVote
        // itself, so a vote shows up only after the item is updated and the row is bound again.
        Drawable drawable = comment.voted ?
                context.getResources().getDrawable(R.drawable.biz_ask_answer_icon_vote) :
                context.getResources().getDrawable(R.drawable.biz_ask_answer_icon_unvote);
        vh.vote.setText(String.valueOf(comment.numVote));
        vh.vote.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        vh.vote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the position captured at bind time, not one looked up at click time.
                    listener.onVoteClicked(position);
                }
            }
        });
        vh.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup view and PopupWindow are created on each tap of the more button.
                LayoutInflater inflater = LayoutInflater.from(v.getContext());
                TextView reportButton = (TextView) inflater.inflate(R.layout.biz_ask_answer_popup_menu_more, null);
                final PopupWindow pw = new PopupWindow(reportButton, LinearLayout.LayoutParams.WRAP_CONTENT
                        , LinearLayout.LayoutParams.WRAP_CONTENT);
                pw.setOutsideTouchable(true);
                pw.setTouchable(true);
                // On older platform versions, a PopupWindow dismisses on outside taps only when a
                // background drawable is set, hence the empty BitmapDrawable.
                pw.setBackgroundDrawable(new BitmapDrawable());
                pw.showAsDropDown(v);
                reportButton.findViewById(R.id.report)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The popup is dismissed only inside this check, after the
                                // listener has been told which row to report.
                                if (listener != null) {
                                    listener.onReportClicked(position);
                                    pw.dismiss();
                                }
                            }
                        });
            }
        });
    }


    @Override
    public void addItems(List items) {
        getItems().addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Receives the adapter position of the tapped row. The adapter itself takes no other action on
     * vote or report.
     */
    public interface CommentActionListener {
        void onVoteClicked(int pos);

        void onReportClicked(int pos);
    }


    class CommentViewHolder extends BaseViewHolder {
        private ImageView avatar;
        private TextView date;
        private TextView content;
        private TextView username;
        private TextView vote;
        private FrameLayout moreButton;

        CommentViewHolder(View itemView) {
            super(itemView);
            moreButton = (FrameLayout) itemView.findViewById(R.id.comment_more);
            avatar = (ImageView) itemView.findViewById(R.id.comment_avatar);
            date = (TextView) itemView.findViewById(R.id.comment_date);
            content = (TextView) itemView.findViewById(R.id.comment_content);
            username = (TextView) itemView.findViewById(R.id.comment_username);
            vote = (TextView) itemView.findViewById(R.id.comment_vote);
        }
    }
}
