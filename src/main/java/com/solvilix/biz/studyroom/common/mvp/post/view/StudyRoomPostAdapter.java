/*
 * Binds StudyRoomPost items to rows showing the author (unless switched off), title, digest, a
 * strip of pictures, the first tag and the vote and comment counts. Row clicks go to the adapter's
 * listener, cast to OnPostActionListener, along with the post at the holder's current bind
 * position, so holders store no post. updatePost, removePost, addPost and clear change the base
 * class's items in place and send matching notifications, so only the affected rows are rebound.
 */
package com.solvilix.biz.studyroom.common.mvp.post.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.studyroom.common.model.StudyRoomPost;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostImageUrl;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;

import org.apache.commons.lang.StringUtils;

/**
 * Rows of study room posts: author, title, digest, pictures, first tag and the vote, comment and more
 * buttons. The listener set on it must implement OnPostActionListener.
 */
public class StudyRoomPostAdapter extends BaseRecyclerAdapter {

    /**
     * Extends the base item-click listener, so one object handles both row clicks and the
     * per-button actions.
     */
    public interface OnPostActionListener extends BaseRecyclerAdapter.OnItemClickListener {
        void onUserClick(StudyRoomPost post);

        void onTagClick(StudyRoomTag tag);

        void onVoteClick(StudyRoomPost post);

        void onMoreClick(StudyRoomPost post);
    }

    /**
     * When false, every row hides its author block; the setter rebinds all rows so the change
     * shows at once.
     */
    private boolean showUserInfo = true;

    public StudyRoomPostAdapter(Context context) {
        super(context);
    }

    public void setShowUserInfo(boolean showUserInfo) {
        this.showUserInfo = showUserInfo;
        notifyDataSetChanged();
    }

    public class PostViewHolder extends BaseViewHolder {
        private View userLayout;
        private ImageView avatarView;
        private TextView nicknameView;
        private TextView titleView;
        private TextView digestView;
        private LinearLayout imagesLayout;
        private TextView tagView;
        private TextView voteView;
        private TextView commentView;
        private View moreView;

        public PostViewHolder(View view) {
            super(view);
            userLayout = view.findViewById(R.id.layout_studyroom_post_user);
            avatarView = (ImageView) view.findViewById(R.id.iv_studyroom_post_avatar);
            nicknameView = (TextView) view.findViewById(R.id.tv_studyroom_post_nickname);
            titleView = (TextView) view.findViewById(R.id.tv_studyroom_post_title);
            digestView = (TextView) view.findViewById(R.id.tv_studyroom_post_digest);
            imagesLayout = (LinearLayout) view.findViewById(R.id.layout_studyroom_post_images);
            tagView = (TextView) view.findViewById(R.id.tv_studyroom_post_tag);
            voteView = (TextView) view.findViewById(R.id.tv_studyroom_post_vote);
            commentView = (TextView) view.findViewById(R.id.tv_studyroom_post_comment);
            moreView = view.findViewById(R.id.iv_studyroom_post_more);

            userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post is looked up at click time, so a recycled holder always reports the
                    // post it currently shows.
                    listener().onUserClick(post());
                }
            });
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StudyRoomPost post = post();
                    // The tag button sends only the first tag, which is the one onBindViewHolder
                    // displays.
                    if (post != null && post.tags != null && !post.tags.isEmpty()) {
                        listener().onTagClick(post.tags.get(0));
                    }
                }
            });
            voteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener().onVoteClick(post());
                }
            });
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener().onMoreClick(post());
                }
            });
        }

        /**
         * Reads the item at the holder's bind position on each call rather than caching it.
         */
        private StudyRoomPost post() {
            return (StudyRoomPost) getItem(getBindPosition());
        }

        private OnPostActionListener listener() {
            // Throws ClassCastException if the listener set on the adapter does not implement
            // OnPostActionListener.
            return (OnPostActionListener) getListener();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.biz_item_studyroom_post, parent, false);
        return new PostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PostViewHolder holder = (PostViewHolder) viewHolder;
        StudyRoomPost post = (StudyRoomPost) getItem(position);
        // Both branches set the visibility, so a recycled row never keeps the previous post's
        // author block.
        if (showUserInfo && post.user != null) {
            holder.userLayout.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, holder.avatarView, post.user.avatar);
            holder.nicknameView.setText(post.user.nickname);
        } else {
            holder.userLayout.setVisibility(View.GONE);
        }
        holder.titleView.setText(post.title);
        // A blank title collapses its view, so no empty line is left above the digest.
        holder.titleView.setVisibility(StringUtils.isBlank(post.title) ? View.GONE : View.VISIBLE);
        holder.digestView.setText(post.digest);
        // Holders are reused, so old pictures are removed before this post's pictures are added.
        holder.imagesLayout.removeAllViews();
        if (post.imagesUrls != null) {
            for (StudyRoomPostImageUrl image : post.imagesUrls) {
                ImageView picture = new ImageView(context);
                picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                picture.setPadding(0, 0, 4, 0);
                ImageLoader.loadImage(context, picture, image.url);
                // Width 0 with weight 1 gives every picture an equal share of the strip: three
                // images each take a third.
                holder.imagesLayout.addView(picture, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
        // The strip is shown only when at least one picture was added, whether the list is null or
        // empty.
        holder.imagesLayout.setVisibility(holder.imagesLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        if (post.tags != null && !post.tags.isEmpty()) {
            holder.tagView.setVisibility(View.VISIBLE);
            // Only the first tag is shown, prefixed with "#".
            holder.tagView.setText("#" + post.tags.get(0).name);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
        // The prefix depends on isVoted: an unvoted post with numVote 12 shows "赞 12".
        holder.voteView.setText((post.isVoted ? "已赞 " : "赞 ") + post.numVote);
        holder.commentView.setText("评论 " + post.numComment);
    }

    /**
     * Puts the post in place of every entry with the same id.
     */
    public void updatePost(StudyRoomPost post) {
        // The loop does not stop at the first match, so duplicate entries are all replaced and
        // each is notified.
        for (int i = 0; i < items.size(); i++) {
            if (post.equals(items.get(i))) {
                items.set(i, post);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Takes the post out of the list.
     */
    public void removePost(StudyRoomPost post) {
        // indexOf uses equals and finds only the first match, so only one duplicate is removed per
        // call.
        int index = items.indexOf(post);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void addPost(StudyRoomPost post) {
        // New posts go to the top, and only row 0 is announced as inserted.
        items.add(0, post);
        notifyItemInserted(0);
    }

    public void clear() {
        items.clear();
        // A full data-set change is sent because every row is gone.
        notifyDataSetChanged();
    }
}
