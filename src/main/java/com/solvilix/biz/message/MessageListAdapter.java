/*
 * Backs the list of short-message conversations, wrapping each row in a SlideView so it can be
 * swiped away. The adapter keeps its own copy of the messages, which setMessages refills. Each row
 * shows the author in a colour that depends on isNew, the participant avatar with a tap that opens
 * the profile, and a relative update time. Swipe removals arrive through onSlideRemove and go by
 * position to the OnItemDeleteListener; in ShortMessageFragment that listener removes the message
 * and calls setMessages again.
 */
package com.solvilix.biz.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.model.Message;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.common.util.TimeAgoUtils;
import com.solvilix.biz.profile.activity.ProfileActivity;
import com.solvilix.slideview.SlideView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class MessageListAdapter extends BaseAdapter implements ListViewCompat.OnSlideRemoveListener {

    /**
     * Parses updateAt strings made of year-month-day, a literal T, then hours, minutes and seconds
     * with no zone; it is static and shared by every instance.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    /**
     * A copy of the caller's data: setMessages clears it and adds all given items, so later
     * changes to the caller's list appear only after another setMessages call.
     */
    private List<Message> messages = new ArrayList<Message>();
    private Context context;
    private OnItemDeleteListener listener;

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    public MessageListAdapter(Context context, OnItemDeleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null list keeps the current rows; an empty list clears them and refreshes the view.
     */
    public void setMessages(List<Message> messageList) {
        if (messageList == null) {
            return;
        }
        messages.clear();
        messages.addAll(messageList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    /**
     * Returns null for positions outside the list, such as the load-more footer that
     * ShortMessageFragment adds, so callers check the result.
     */
    public Message getMessage(int position) {
        if (position < 0 || position >= messages.size()) {
            return null;
        }
        return messages.get(position);
    }

    /**
     * Ids are positions, so a row's id changes when an earlier row is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder viewHolder;
        // Every view this adapter returns is a SlideView built below, so the cast holds for any
        // recycled convertView.
        SlideView slideView = (SlideView) convertView;
        if (slideView == null) {
            // Inflated with no parent because the item becomes the SlideView's content rather than
            // a direct child of the list.
            View itemView = LayoutInflater.from(context).inflate(R.layout.biz_item_short_message, null);

            slideView = new SlideView(context);
            slideView.setContentView(itemView);

            viewHolder = new MessageViewHolder(slideView);
            // The holder is tagged on the SlideView, since that is the view the list hands back
            // for reuse.
            slideView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) slideView.getTag();
        }
        if (getMessage(position) != null) {
            final Message message = getMessage(position);
            // Both branches set a colour because a recycled row would otherwise keep the previous
            // row's colour.
            if (message.isNew) {
                int color = context.getResources().getColor(
                        R.color.color_298_green_186_green);
                viewHolder.author.setTextColor(color);
            } else {
                int color = context.getResources().getColor(R.color.color_base_text1);
                viewHolder.author.setTextColor(color);
            }
            ImageLoader.loadImage(context, viewHolder.avatar, message.participant.avatar);
            // A fresh listener on each bind captures this row's message, so a recycled avatar
            // opens the current participant's profile.
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(
                            ProfileActivity.newIntent(
                                    context, message.participant.id + ""));
                }
            });

            viewHolder.author.setText(StringUtils.trimToEmpty(message.participant.nickname));
            viewHolder.lastModifyTime.setText(
                    TimeAgoUtils.formatTimeAgoFromString(message.updateAt, timeFormat));
        }

        return slideView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Called by ListViewCompat after a slide-to-remove; the position is passed on unchanged, and
     * nothing happens without a listener.
     */
    @Override
    public void onSlideRemove(int position) {
        if (listener != null) {
            listener.onDelete(position);
        }
    }

    public interface OnItemDeleteListener {

        public void onDelete(int position);
    }

    private class MessageViewHolder {

        ImageView avatar;
        TextView author;
        TextView lastModifyTime;

        MessageViewHolder(View container) {
            avatar = (ImageView) container.findViewById(R.id.avatar);
            author = (TextView) container.findViewById(R.id.author);
            lastModifyTime = (TextView) container.findViewById(R.id.last_modify_time);
        }
    }
}
