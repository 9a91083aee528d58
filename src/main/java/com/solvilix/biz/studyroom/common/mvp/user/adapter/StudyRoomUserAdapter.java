/*
 * Shows a list of study room users in a RecyclerView, one row per StudyRoomUser with avatar,
 * nickname, latest post digest and a follow button. Taps on the avatar, nickname or follow button
 * go through UserViewHolder to the adapter's listener, which must be an OnUserActionListener. The
 * rows come from the base class's items list. Here that list is changed by addItems and
 * updateUser, and each change redraws the whole list with notifyDataSetChanged. Rows for the
 * signed-in user hide the follow button.
 */
package com.solvilix.biz.studyroom.common.mvp.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.studyroom.common.constant.FollowStatus;
import com.solvilix.biz.studyroom.common.model.StudyRoomUser;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StudyRoomUserAdapter extends BaseRecyclerAdapter {

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates UserViewHolder instances.
        bindViewHolder((UserViewHolder) holder, position);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Extends the base item-click listener, so an implementation also has to provide onItemClick.
     */
    public interface OnUserActionListener extends BaseRecyclerAdapter.OnItemClickListener {
        void onAvatarClick(StudyRoomUser user);
        void onNicknameClick(StudyRoomUser user);
        void onFollowClick(StudyRoomUser user);
    }

    public class UserViewHolder extends BaseViewHolder {

        private ImageView avatarView;
        private TextView nicknameView;
        private Button followButton;
        private TextView postView;

        /**
         * Looks up the four row views once and gives each tappable view its own click listener.
         * Each listener looks up the row's item inside onClick, through getBindPosition, at the
         * moment of the tap rather than when the holder is built.
         */
        public UserViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.tv_studyroom_list_item_avatar);
            nicknameView = (TextView) view.findViewById(R.id.tv_studyroom_list_item_nickname);
            postView = (TextView) view.findViewById(R.id.tv_studyroom_list_item_post);
            followButton = (Button) view.findViewById(R.id.btn_studyroom_list_item_focus);
            // getListener() is cast to OnUserActionListener, so a listener of any other type makes
            // every tap throw ClassCastException.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OnUserActionListener)getListener()).onAvatarClick((StudyRoomUser)getItem(getBindPosition()));
                }
            });
            nicknameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OnUserActionListener)getListener()).onNicknameClick((StudyRoomUser) getItem(getBindPosition()));
                }
            });

            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OnUserActionListener) getListener()).onFollowClick((StudyRoomUser) getItem(getBindPosition()));
                }
            });
        }
    }

    public StudyRoomUserAdapter(Context context) {
        super(context);
    }

    public UserViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself, while passing parent
        // still lets the layout root's params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.biz_item_studyroom_list_user, parent,
                false);
        return new UserViewHolder(view);
    }

    public void bindViewHolder(final UserViewHolder holder, int position) {
        // user.user must be non-null here, but lastPost may be null.
        StudyRoomUser user = (StudyRoomUser) getItem(position);
        ImageLoader.loadImage(context, holder.avatarView, user.user.avatar);
        holder.nicknameView.setText(user.user.nickname);
        // Both branches set the text because holders are reused; without the else, a user with no
        // post would show the previous row's digest.
        if (user.lastPost != null) {
            holder.postView.setText(user.lastPost.digest);
        } else {
            holder.postView.setText("");
        }
        // The follow button is hidden on the current user's own entry
        if (StringUtils.equals(user.user.id, UserPreferences.getUserIdString(AppContextHolder.getContext()))) {
            // StringUtils.equals is null-safe, so two null ids also count as a match and hide the
            // button.
            holder.followButton.setVisibility(View.GONE);
        } else {
            // VISIBLE has to be set again because a reused holder may have been hidden for the
            // current user's row.
            holder.followButton.setVisibility(View.VISIBLE);
            holder.followButton.setText(FollowStatus.getStatusText(user.followStatus));
        }
    }

    @Override
    public void addItems(List items) {
        // A null list is ignored, and no redraw happens.
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Matches entries by user id and replaces every match, so duplicate entries all receive the
     * new object. The list is redrawn even when nothing matched. Both user and user.user must be
     * non-null.
     */
    public void updateUser(StudyRoomUser user) {
        for(int i = 0; i < items.size(); i++) {
            if (StringUtils.equals(((StudyRoomUser) items.get(i)).user.id, user.user.id)) {
                items.set(i, user);
            }
        }
        notifyDataSetChanged();
    }
}
