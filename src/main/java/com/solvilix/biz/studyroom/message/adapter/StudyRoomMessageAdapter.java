/*
 * Binds study-room messages from the base adapter's item list into rows and routes row taps to the
 * Listener. setMessages replaces that list and appendMessages adds to it. onBindViewHolder fills
 * each row from its message, using empty text when the user, comment or post is missing, and fires
 * onCommentAdded for a message with status 1. The reported set is what limits that call to once
 * per id: the set survives rebinding and setMessages, so scrolling back or reloading the same
 * messages does not repeat the call. The view holder's click handlers look up the item at the
 * holder's bound position when the tap happens, not when the holder is created.
 */
package com.solvilix.biz.studyroom.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.studyroom.common.model.StudyRoomMessage;
import com.solvilix.biz.studyroom.common.tag.StudyRoomTextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the study-room messages (comments on or replies to the user's posts): who wrote, when,
 * the comment, and the post it belongs to, with a reply button. Each new message (status 1) shown
 * is reported once through onCommentAdded with its id, so it can be marked read.
 */
public class StudyRoomMessageAdapter extends BaseRecyclerAdapter<StudyRoomMessageAdapter.MessageViewHolder,
        StudyRoomMessageAdapter.Listener, StudyRoomMessage> {

    /**
     * Callbacks for row taps and for new messages. Every call site checks for a null listener
     * first, so the adapter also works without one.
     */
    public interface Listener extends BaseRecyclerAdapter.OnItemClickListener {
        void onReplyClick(StudyRoomMessage message, int position);

        void onPostClick(StudyRoomMessage message);

        void onCommentAdded(String pendingComment);

        void onUserClick(StudyRoomMessage message);
    }

    /**
     * Ids already passed to onCommentAdded. Nothing here clears the set, so it lasts as long as
     * the adapter does.
     */
    private final Set<String> reported = new HashSet<String>();

    public StudyRoomMessageAdapter(Context context) {
        super(context);
    }

    public void setMessages(List<StudyRoomMessage> messages) {
        setItems(messages);
    }

    public void appendMessages(List<StudyRoomMessage> messages) {
        addItems(messages);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
        // layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.biz_item_studyroom_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder h = (MessageViewHolder) holder;
        StudyRoomMessage message = getItem(position);
        // A null item returns early, so the recycled row keeps whatever it showed last.
        if (message == null) {
            return;
        }
        if (message.user != null) {
            ImageLoader.loadImage(context, h.avatarView, message.user.avatar);
            h.nicknameView.setText(message.user.nickname);
        } else {
            // A recycled holder still holds the previous row's avatar and name, so both are
            // cleared when the message has no user.
            h.avatarView.setImageDrawable(null);
            h.nicknameView.setText("");
        }
        h.timeView.setText(StudyRoomTextUtils.buildSourceText(message.createdAt, null, true));
        h.contentView.setText(message.comment != null ? message.comment.content : "");
        // Shows the post's title when it is non-empty, otherwise its digest; a missing post gives
        // an empty string. For example, a title of "" with a digest of "abc" shows "abc".
        h.postView.setText(message.post != null ? (message.post.title != null && !message.post.title.isEmpty()
                ? message.post.title : message.post.digest) : "");
        // The order matters: reported.add runs only after status and id have passed, and it
        // returns false for an id already in the set, so a later bind of the same message skips
        // the call. The id is recorded even when no listener is set, so such a message is not
        // reported later.
        if (message.status == 1 && message.id != null && reported.add(message.id) && getListener() != null) {
            getListener().onCommentAdded(message.id);
        }
    }

    public class MessageViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        ImageView avatarView;
        TextView nicknameView;
        TextView timeView;
        TextView contentView;
        TextView postView;

        public MessageViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.iv_studyroom_message_avatar);
            nicknameView = (TextView) view.findViewById(R.id.tv_studyroom_message_nickname);
            timeView = (TextView) view.findViewById(R.id.tv_studyroom_message_time);
            contentView = (TextView) view.findViewById(R.id.tv_studyroom_message_content);
            postView = (TextView) view.findViewById(R.id.tv_studyroom_message_post);
            View.OnClickListener userClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, so the row's current message is
                    // passed.
                    if (getListener() != null) getListener().onUserClick(getItem(getBindPosition()));
                }
            };
            avatarView.setOnClickListener(userClick);
            nicknameView.setOnClickListener(userClick);
            postView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) getListener().onPostClick(getItem(getBindPosition()));
                }
            });
            view.findViewById(R.id.tv_studyroom_message_reply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        // The reply handler passes the bound position along with the message.
                        getListener().onReplyClick(getItem(getBindPosition()), getBindPosition());
                    }
                }
            });
        }
    }
}
