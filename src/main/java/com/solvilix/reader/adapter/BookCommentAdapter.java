/*
 * Shows book comments with avatar, text, author nickname and a reformatted creation time, and
 * opens the author's profile when the avatar is tapped. setBookComments copies a non-null list
 * into the adapter's own list, and rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.solvilix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvilix.community.activity.UserProfileActivity;
import com.solvilix.reader.R;
import com.solvilix.reader.model.BookComment;
import com.solvilix.widget.RoundImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Book comments adapter.
 *
 */
public class BookCommentAdapter extends BaseAdapter {
    private List<BookComment.Comment> mBookComments = new ArrayList<BookComment.Comment>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Pattern the creation time is parsed with; outputDate then writes it as month, day and
     * 24-hour time with the 月 and 日 markers.
     */
    private SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private SimpleDateFormat outputDate = new SimpleDateFormat("M月d日, HH:mm", Locale.US);

    public BookCommentAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setBookComments(List<BookComment.Comment> comments) {
        // A null list is ignored, so the comments already shown stay.
        if (comments != null) {
            mBookComments.clear();
            mBookComments.addAll(comments);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mBookComments.size();
    }

    @Override
    public BookComment.Comment getItem(int pos) {
        // Out-of-range positions give null instead of throwing.
        return pos < 0 || pos >= mBookComments.size() ? null : mBookComments.get(pos);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.book_comments_item, null);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
            holder.comment = (TextView) convertView.findViewById(R.id.content);
            holder.author = (TextView) convertView.findViewById(R.id.nickname);
            holder.time = (TextView) convertView.findViewById(R.id.time_created);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // When the item is null, the recycled row keeps whatever it showed before.
        if (getItem(position) != null) {
            final BookComment.Comment comment = getItem(position);
            holder.avatar.setImageUrl(comment.user.avatar);
            // The listener is set on every bind, so it opens the profile of the comment now in
            // this row, not of the one the view first showed.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(UserProfileActivity.createIntent(
                            mContext, comment.user.avatar, comment.user.nickname,
                            comment.user.username, comment.user.id));
                }
            });
            // Blank or whitespace-only content falls back to the comment's title.
            if (StringUtils.isNotBlank(comment.content)) {
                holder.comment.setText(comment.content);
            } else {
                holder.comment.setText(comment.title);
            }
            holder.author.setText(comment.user.nickname);
            holder.time.setText(formatTime(comment.createTime));
        }
        return convertView;
    }

    /**
     * Reformats a yyyy-MM-dd'T'HH:mm:ss string into the output pattern; a string that fails to
     * parse is returned unchanged, so the row still shows the raw value.
     */
    private String formatTime(String time) {
        try {
            time = outputDate.format(input.parse(time));
        } catch (ParseException e) {

        }
        return time;
    }

    private class ViewHolder {
        public RoundImageView avatar;
        public TextView time;
        public TextView comment;
        public TextView author;
    }
}
