/*
 * Adapts a list of ShortMessage.Message objects to swipeable rows and passes delete requests to a
 * callback. getView wraps each inflated item layout in a SlideView and keeps its views in a
 * ViewHolder tag for reuse. It fills in the avatar, subject and a readable update time parsed with
 * the shared dateFormat. When the list view reports a slid row removed, removeItem passes the
 * index to the Callback, and setData can later swap in a new list and refresh the rows.
 */
package com.solvilix.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.model.ShortMessage;
import com.solvilix.slideview.ListViewCompat;
import com.solvilix.slideview.SlideView;
import com.solvilix.util.Misc;
import com.solvilix.util.PrettyDateUtil;
import com.solvilix.widget.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ShortMessageAdapter extends BaseAdapter implements ListViewCompat.SlideViewRemoveListener {

    private List<ShortMessage.Message> messages;
    private Context mContext;
    private Callback mShortMessageDeleteCallback;
    /**
     * One instance is shared by every adapter and created in the static block at the end of the
     * class.
     */
    private static final SimpleDateFormat dateFormat;

    public static interface Callback {
        public void deleteShortMessage(int index);
    }

    public ShortMessageAdapter(Context context, List<ShortMessage.Message> msgList, Callback callback) {
        mContext = context;
        messages = msgList;
        mShortMessageDeleteCallback = callback;
    }

    public void setData(List<ShortMessage.Message> msgList) {
        // A null list is ignored, keeping the current messages and skipping the refresh.
        if (msgList != null) {
            messages = msgList;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }


    @Override
    public ShortMessage.Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view can be cast to SlideView because this method only ever returns
        // SlideViews.
        SlideView slideView = (SlideView) contentView;
        if (slideView == null) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_short_message, null);
            slideView = new SlideView(mContext);
            slideView.setContentView(itemView);
            Misc.disableHardwareAcceleration(itemView.findViewById(R.id.dashed_line));
            holder = new ViewHolder(slideView);
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }

        ShortMessage.Message message = getItem(position);

        // The colour is set in both branches so a recycled row does not keep the previous
        // message's colour; new messages get common_green.
        if (message.isNew) {
            holder.mSubject.setTextColor(mContext.getResources().getColor(R.color.common_green));
        } else {
            holder.mSubject.setTextColor(mContext.getResources().getColor(R.color.common_feedback_text));
        }

        holder.mAvatar.setImageUrl(message.participant.avatar);
        holder.mSubject.setText(message.subject);
        holder.mDate.setText(PrettyDateUtil.prettyDate(message.updateAt, dateFormat));

        return slideView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }


    @Override
    public void removeItem(int index) {
        if (mShortMessageDeleteCallback != null) {
            mShortMessageDeleteCallback.deleteShortMessage(index);
        }
    }

    private class ViewHolder {
        RoundImageView mAvatar;
        TextView mSubject;
        TextView mDate;

        ViewHolder(View view) {
            mAvatar = (RoundImageView) view.findViewById(R.id.avatar);
            mSubject = (TextView) view.findViewById(R.id.subject);
            mDate = (TextView) view.findViewById(R.id.last_modify_time);
        }
    }

    static {
        // Locale.US keeps the parsing of digits and fields the same whatever the device locale is.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    }
}
