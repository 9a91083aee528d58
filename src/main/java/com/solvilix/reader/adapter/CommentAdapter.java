/*
 * Shows comments on a book with an avatar, nickname, text and a reformatted creation time, and
 * opens the author's profile when the avatar is tapped. setComments replaces the list. getView
 * binds each comment through a cached holder and sets a fresh click listener that captures that
 * comment. formatTime turns the server timestamp into a short month, day and time label.
 */
package com.solvilix.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.profile.activity.ProfileActivity;
import com.solvilix.reader.R;
import com.solvilix.reader.model.BookCommentPage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class CommentAdapter extends BaseAdapter {

    private List<BookCommentPage.Comment> comments = new ArrayList<BookCommentPage.Comment>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Reads timestamps made of year-month-day, a literal T, then hours:minutes:seconds, with no
     * zone part, so they are taken in the device's default zone.
     */
    private SimpleDateFormat timeParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    /**
     * The output label gives month and day without leading zeros, each followed by its Chinese
     * character, then 24-hour time with two-digit hours and minutes.
     */
    private SimpleDateFormat timeFormatter = new SimpleDateFormat("M月d日, HH:mm", Locale.US);

    public CommentAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Null keeps the current comments, while an empty list clears them.
     */
    public void setComments(List<BookCommentPage.Comment> comments) {
        if (comments != null) {
            this.comments.clear();
            this.comments.addAll(comments);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    public BookCommentPage.Comment getComment(int position) {
        if (position >= 0 && position < comments.size()) {
            return comments.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentHolder holder;
        if (convertView == null) {
            holder = new CommentHolder();
            convertView = inflater.inflate(R.layout.book_comments_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.timeCreated = (TextView) convertView.findViewById(R.id.time_created);
            convertView.setTag(holder);
        }
        holder = (CommentHolder) convertView.getTag();
        if (getComment(position) != null) {
            final BookCommentPage.Comment comment = getComment(position);
            ImageLoader.loadImage(context, holder.avatar, comment.user.avatar);
            // A new listener is made on each bind so it captures this position's comment, not one
            // from an earlier bind of the recycled row.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookCommentPage.Comment.User author = comment.user;
                    Intent intent = ProfileActivity
                        .newIntent(context, String.format("%s", author.id));
                    context.startActivity(intent);
                }
            });
            // Falls back to the title when the content is null, empty or only whitespace.
            if (StringUtils.isNotBlank(comment.content)) {
                holder.content.setText(comment.content);
            } else {
                holder.content.setText(comment.title);
            }
            holder.nickname.setText(comment.user.nickname);
            holder.timeCreated.setText(formatTime(comment.createTime));
        }
        return convertView;
    }

    private String formatTime(String timeCreated) {
        try {
            // parse reads from the start of the text and ignores anything after the seconds, so a
            // trailing fraction or zone suffix still parses.
            Date date = timeParser.parse(timeCreated);
            return timeFormatter.format(date);
        } catch (ParseException e) {
            // Unparseable times are shown as they came
        }
        return timeCreated;
    }

    private class CommentHolder {
        public ImageView avatar;
        public TextView content;
        public TextView nickname;
        public TextView timeCreated;
    }
}
