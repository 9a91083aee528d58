/*
 * Adapts a footprint's comments to a list whose first row is a header with the total comment count
 * and whose later rows each show one comment. Row positions are offset by one from the comment
 * list, so getItem maps position 1 to comment 0 and position 0 to null. The context passed in must
 * implement ReplyUserCommentListener. Clicking a reply button hands that listener the row's
 * position, while clicking an avatar or nickname opens the commenter's UserProfileActivity.
 * Comment times are reparsed from the input pattern into the shorter output pattern before
 * display.
 */
package com.solvilix.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvilix.account.UserCache;
import com.solvilix.community.R;
import com.solvilix.community.activity.UserProfileActivity;
import com.solvilix.community.model.FootprintComment;
import com.solvilix.util.Misc;
import com.solvilix.widget.RoundImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FootprintCommentListAdapter extends BaseAdapter {

    private List<FootprintComment.Comment> mComments = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The total shown in the header. It is set alongside the list in setData, is passed
     * separately, and may differ from the list's size.
     */
    private int numComment;
    /**
     * Reads a time made of a date and a clock part joined by a literal T. The output pattern
     * renders the month and day without leading zeros, followed by hours and minutes.
     */
    private SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private SimpleDateFormat output = new SimpleDateFormat("M月d日, HH:mm", Locale.US);

    private static final int VIEW_TYPE_NUMCOMMENT = 0;
    private static final int VIEW_TYPE_CONTENT = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    private ReplyUserCommentListener mReplyUserCommentListener;

    public interface ReplyUserCommentListener {
        void onReplyUserComment(int position);
    }

    public FootprintCommentListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        // The cast throws ClassCastException if the context does not implement
        // ReplyUserCommentListener.
        mReplyUserCommentListener = (ReplyUserCommentListener) context;
    }

    /**
     * A null list is ignored and leaves both the comments and the header count unchanged.
     * Otherwise the given comments are copied into mComments.
     */
    public void setData(List<FootprintComment.Comment> comments, int numComment) {
        if (comments != null) {
            mComments.clear();
            mComments.addAll(comments);
            this.numComment = numComment;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // The extra row is the count header, so an empty comment list still yields one row.
        return mComments.size() + 1;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public FootprintComment.Comment getItem(int position) {
        // Shifts past the header: position 3 reads comment 2, while position 0 or any position
        // past the last comment gives null.
        int p = position - 1;
        if (p >= 0 && p < mComments.size()) {
            return mComments.get(p);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Both values must stay within 0 to VIEW_TYPE_COUNT - 1 so the list recycles header rows
        // and comment rows separately. That separation is what lets getView cast each recycled tag
        // to the holder of its own type.
        return position == 0 ? VIEW_TYPE_NUMCOMMENT : VIEW_TYPE_CONTENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContenViewHolder viewHolder;
        NumCommentViewHolder numCommentViewHolder;
        int type = getItemViewType(position);
        switch (type) {
            case VIEW_TYPE_NUMCOMMENT:
                if (convertView == null) {
                    numCommentViewHolder = new NumCommentViewHolder();
                    convertView = mInflater.inflate(R.layout.community_item_footprint_comment_number, null);
                    Misc.disableHardwareAcceleration(convertView.findViewById(R.id.dashed_line));
                    numCommentViewHolder.numComment = (TextView) convertView.findViewById(R.id.num_comment);
                    convertView.setTag(numCommentViewHolder);
                } else {
                    numCommentViewHolder = (NumCommentViewHolder) convertView.getTag();
                }
                // The count digits lead the text and alone get the green span. With 12 comments,
                // the span covers the first two characters.
                Spannable numCommentText = new SpannableString(
                        numComment + mContext.getResources().getString(R.string.footprint_comment));
                numCommentText.setSpan(new ForegroundColorSpan(mContext.getResources().
                        getColor(R.color.common_green)), 0, Integer.toString(numComment).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                numCommentViewHolder.numComment.setText(numCommentText);
                break;
            case VIEW_TYPE_CONTENT:
                if (convertView == null) {
                    viewHolder = new ContenViewHolder();
                    convertView = mInflater.inflate(R.layout.community_item_footprint_comment_list, null);
                    Misc.disableHardwareAcceleration(convertView.findViewById(R.id.dashed_line));
                    viewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                    viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                    viewHolder.content = (TextView) convertView.findViewById(R.id.content);
                    viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                    viewHolder.reply = (TextView) convertView.findViewById(R.id.img_reply);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ContenViewHolder) convertView.getTag();
                }

                if (getItem(position) != null) {
                    FootprintComment.Comment comment = getItem(position);
                    // Hides the reply button on the current user's own comments by comparing the
                    // author's id with the id UserCache holds.
                    if (comment.user.id == UserCache.userId(mContext)) {
                        viewHolder.reply.setVisibility(View.GONE);
                    } else {
                        viewHolder.reply.setVisibility(View.VISIBLE);
                    }

                    viewHolder.avatar.setImageUrl(comment.user.avatar);
                    viewHolder.nickname.setText(comment.user.nickname);
                    // Adds an "@nickname: " prefix only when the comment names a target user other
                    // than its own author, and only the @name part is colored green.
                    if (comment.toUser.nickname != null && comment.user.id != comment.toUser.id) {
                        String replyAuthor = "@" + comment.toUser.nickname;
                        SpannableString span = new SpannableString(replyAuthor + ": " + comment.content);
                        span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_green)), 0, replyAuthor.length(), 0);
                        viewHolder.content.setText(span);
                    } else {
                        viewHolder.content.setText(comment.content);
                    }

                    viewHolder.time.setText(formatTime(comment.time));
                    // A new listener on each bind captures this row's position, so a recycled row
                    // acts on the comment it now shows.
                    MyOnClickListener listener = new MyOnClickListener(position);
                    viewHolder.avatar.setOnClickListener(listener);
                    viewHolder.nickname.setOnClickListener(listener);
                    // The tag carries the adapter position, header included, so the reply listener
                    // receives the comment's list index plus one.
                    viewHolder.reply.setTag(position);
                    viewHolder.reply.setOnClickListener(new RelyOnClickListener());
                }
                break;
        }
        return convertView;
    }

    public final class NumCommentViewHolder {
        public TextView numComment;
    }

    private final class ContenViewHolder {
        public RoundImageView avatar;
        public TextView nickname;
        public TextView time;
        public TextView content;
        public TextView reply;
    }

    /**
     * opens the commenter's profile when avatar or nickname is clicked
     */
    class MyOnClickListener implements View.OnClickListener {

        private int position;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Looks the comment up again at click time, so it reflects the adapter's data as it is
            // when the click happens.
            FootprintComment.Comment comment = getItem(position);
            if (v.getId() == R.id.avatar || v.getId() == R.id.nickname) {
                Intent intent = UserProfileActivity.createIntent(mContext,
                        comment.user.avatar, comment.user.nickname, comment.user.username, comment.user.id);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * reply OnClick
     */
    class RelyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clicks whose tag is not an Integer position are ignored, as are all clicks when no
            // listener is set.
            if (mReplyUserCommentListener != null && v.getTag() instanceof Integer) {
                int pos = (Integer) v.getTag();
                mReplyUserCommentListener.onReplyUserComment(pos);
            }
        }
    }

    /**
     * If the time cannot be parsed, the stack trace is printed and the raw string is returned
     * unchanged.
     */
    private String formatTime(String time) {
        try {
            time = output.format(input.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

}
