/*
 * Feeds a RecyclerView with study-room comments and shows a single empty-state row when it holds
 * no comments. Each comment row shows the nickname, avatar, a time/source line and the content,
 * with a tappable reply-target name in front of the content. Taps on the row, its content or its
 * source line call onReplyClick, and taps on the avatar call onCommentClick, on the adapter's
 * listener, which must be a CommentActionListener. addItems appends a batch of comments and
 * addComment puts a new one at the top; each redraws the whole list.
 */
package com.solvilix.biz.studyroom.common.mvp.comment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.profile.activity.ProfileActivity;
import com.solvilix.biz.studyroom.common.model.StudyRoomComment;
import com.solvilix.biz.studyroom.common.model.StudyRoomUserData;
import com.solvilix.biz.studyroom.common.tag.SpanTouchListeners;
import com.solvilix.biz.studyroom.common.tag.StudyRoomTextUtils;

import java.util.List;

public class CommentAdapter extends BaseRecyclerAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both view types build a CommentViewHolder, so this cast holds for the empty row as well.
        bindCommentViewHolder((CommentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    public CommentAdapter(Context context) {
        super(context);
    }

    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        CommentViewHolder holder;
        // Type 2 comes from getItemViewType only when the list is empty; it inflates the
        // empty-comment layout and flags the holder so that no click handlers are attached.
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.biz_layout_studyroom_empty_comment, parent, false);
            holder = new CommentViewHolder(view, true);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.biz_item_studyroom_comment, parent, false);
            holder = new CommentViewHolder(view, false);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // The count never drops to 0: no comments gives 1 row for the empty state, and 3 comments
        // give 3 rows.
        return items.size() == 0 ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, never on position. The single row is
        // type 2 when there are no comments, and every row is type 1 otherwise.
        return items.size() == 0 ? 2 : 1;
    }

    public void bindCommentViewHolder(CommentViewHolder commentHolder, int position) {
        // Skips the empty-state row, which has no comment behind it.
        if (getItemViewType(position) != 2) {
            final StudyRoomComment comment = (StudyRoomComment) items.get(position);
            commentHolder.username.setText(comment.user.nickname);
            // replyUser is null for a top-level comment, and then only the content text is shown.
            setContentText(commentHolder.content, comment.replyUser, comment.content);
            CharSequence userInfo = StudyRoomTextUtils.buildSourceText(comment.createdAt, comment.source, true);
            commentHolder.userInfo.setText(userInfo);
            // Needed so that clickable spans inside the source text react to touches.
            commentHolder.userInfo.setMovementMethod(LinkMovementMethod.getInstance());
            ImageLoader.loadImage(context, commentHolder.avatar, comment.user.avatar);
        }
    }

    private void setContentText(TextView contentView, final StudyRoomUserData
            user, String content) {
        // For a reply to the nickname "abc" with content "ok", this produces 回复 abc: ok, with
        // "abc" green and tappable.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (user != null) {
            ssb.append("回复 ");
            SpannableString replyUserName = new SpannableString(user.nickname);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the profile of the user being replied to.
                    context.startActivity(ProfileActivity.newIntent(context, user.id));
                }

                @Override
                public void updateDrawState(TextPaint ds) {

                }
            };
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_298_green));
            // The exclusive end keeps the ": " appended next from picking up the link and the
            // color.
            replyUserName.setSpan(clickableSpan, 0, replyUserName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            replyUserName.setSpan(foregroundColorSpan, 0, replyUserName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.append(replyUserName);
            ssb.append(": ");
        }
        ssb.append(content);
        contentView.setText(ssb);
        //注意：只有设置了ClickableSpan,此textView才能相应点击事件
        contentView.setMovementMethod(new LinkMovementMethod());
    }

    @Override
    public void addItems(List items) {
        // A null list is ignored; new comments go after the existing ones.
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void addComment(StudyRoomComment comment) {
        // contains uses StudyRoomComment's equals, so a comment already present is not added
        // twice. Index 0 puts the new comment first in the list.
        if (items != null && !items.contains(comment)) {
            this.items.add(0, comment);
            notifyDataSetChanged();
        }
    }

    public class CommentViewHolder extends BaseViewHolder {

        private ImageView avatar;
        private TextView username;
        /**
         * 包含评论发送时间，来源设备信息
         */
        private TextView userInfo;
        private TextView content;

        /**
         * When isEmptyView is true, no listeners are attached, because there is no comment at the
         * bound position to report.
         */
        public CommentViewHolder(View view, boolean isEmptyView) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.iv_studyroom_comment_useravatar);
            username = (TextView) view.findViewById(R.id.tv_studyroom_comment_username);
            userInfo = (TextView) view.findViewById(R.id.tv_studyroom_comment_userinfo);
            content = (TextView) view.findViewById(R.id.tv_studyroom_comment_content);

            // Every handler reads the position at click time through getBindPosition(). Each one
            // casts getListener() to CommentActionListener, so the adapter's listener must
            // implement it.
            if (!isEmptyView) {
                userInfo.setOnTouchListener(SpanTouchListeners.createTouchListener(new SpanTouchListeners.OnSpanClickListener() {
                    @Override
                    public void onSpanClick(View v) {
                        ((CommentAdapter.CommentActionListener) getListener())
                                .onReplyClick(((StudyRoomComment) getItem(getBindPosition())), getBindPosition());
                    }
                }));

                content.setOnTouchListener(SpanTouchListeners.createTouchListener(new SpanTouchListeners.OnSpanClickListener() {
                    @Override
                    public void onSpanClick(View v) {
                        ((CommentAdapter.CommentActionListener) getListener())
                                .onReplyClick(((StudyRoomComment) getItem(getBindPosition())), getBindPosition());
                    }
                }));

                // The avatar is the only part that reports onCommentClick; the other three
                // handlers report onReplyClick together with the position.
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CommentAdapter.CommentActionListener) getListener()).onCommentClick((StudyRoomComment) getItem(getBindPosition()));
                    }
                });

                // A tap anywhere else on the row also starts a reply to this comment.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CommentAdapter.CommentActionListener) getListener()).onReplyClick((StudyRoomComment) getItem(getBindPosition()), getBindPosition());
                    }
                });
            }
        }
    }

    /**
     * Callbacks raised by comment rows; onReplyClick also receives the adapter position of the
     * comment that was tapped.
     */
    public interface CommentActionListener extends OnItemClickListener {
        void onCommentClick(StudyRoomComment StudyRoomComment);
        void onReplyClick(StudyRoomComment StudyRoomComment, int position);
    }
}
