/*
 * Shows the messages of one short-message thread in the list's order. Each row shows the sender's
 * avatar, nickname, a formatted time and the body as HTML. A sender is counted as the other
 * participant when their username equals othersName, and that sender's name is drawn green. Rows
 * reuse their views through a ViewHolder kept in the row's tag.
 */
package com.solvilix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.common.activity.ShortMessageReplyActivity.ShortMessageReply;
import com.solvilix.util.PrettyDateUtil;
import com.solvilix.widget.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The messages of one short-message thread, oldest first. Messages from othersName, the other
 * participant, have their name in the accent colour; the user's own are plain.
 */
public class ShortMessageReplyAdapter extends BaseAdapter {

    /**
     * Reads createAt strings as year-month-day, a literal T, then hours, minutes and seconds; the
     * one formatter is shared by all instances.
     */
    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    private final Context mContext;
    /**
     * The caller's list is kept as given, so its changes show once notifyDataSetChanged is called.
     */
    private final List<ShortMessageReply> mReplies;
    private final String mOthersName;

    public ShortMessageReplyAdapter(Context context, List<ShortMessageReply> replies, String othersName) {
        mContext = context;
        mReplies = replies;
        mOthersName = othersName;
    }

    @Override
    public int getCount() {
        return mReplies.size();
    }

    @Override
    public ShortMessageReply getItem(int position) {
        return mReplies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow order rather than the message.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row looks its views up once and keeps them in the tag; a recycled row reads them
        // back from the tag instead of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_short_message_reply, parent, false);
            holder = new ViewHolder();
            holder.mAvatar = (RoundImageView) convertView.findViewById(R.id.avatar);
            holder.mName = (TextView) convertView.findViewById(R.id.name);
            holder.mTime = (TextView) convertView.findViewById(R.id.time);
            holder.mContent = (TextView) convertView.findViewById(R.id.reply_body);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShortMessageReply reply = getItem(position);
        holder.mAvatar.setImageUrl(reply.user.avatar);
        holder.mName.setText(reply.user.nickname);
        // The match is on the username while the nickname is what is shown; with a null othersName
        // every name is plain.
        boolean fromOther = mOthersName != null && mOthersName.equals(reply.user.username);
        holder.mName.setTextColor(mContext.getResources().getColor(
                fromOther ? R.color.common_green : R.color.common_feedback_text));
        holder.mTime.setText(PrettyDateUtil.prettyDate(reply.createAt, DATE_FORMAT));
        // The body is parsed as HTML, so its markup is rendered rather than shown as text.
        holder.mContent.setText(Html.fromHtml(reply.body));
        return convertView;
    }

    private static class ViewHolder {
        RoundImageView mAvatar;
        TextView mName;
        TextView mTime;
        TextView mContent;
    }
}
