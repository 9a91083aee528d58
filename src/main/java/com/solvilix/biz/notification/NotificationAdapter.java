/*
 * Backs a list of notifications with its own copy of the data: setData replaces the whole list and
 * asks the list view to redraw. getView reuses a recycled row when the list offers one, and fills
 * its three text fields from the notification at that position.
 */
package com.solvilix.biz.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.model.Notification;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of NotificationActivity: each notification's event name, its text, and its count when
 * there is more than one.
 */
public class NotificationAdapter extends BaseAdapter {

    private final Context context;
    /**
     * A private copy, so later changes to the list passed to setData reach the adapter only when
     * setData is called again.
     */
    private final List<Notification> notifications = new ArrayList<Notification>();

    public NotificationAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Notification> data) {
        notifications.clear();
        notifications.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Notification getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so a row's id can change after each setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.biz_item_notification, parent, false);
        }
        Notification notification = getItem(position);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView content = (TextView) view.findViewById(R.id.content);
        TextView amount = (TextView) view.findViewById(R.id.amount);
        // Both the nested notification and its text fields may be null; they show as empty text
        // instead of failing.
        title.setText(notification.notification != null ? StringUtils.defaultString(notification.notification.eventName) : "");
        content.setText(StringUtils.defaultString(notification.content));
        amount.setText(String.valueOf(notification.amount));
        // The count is always written but shown only above 1, so a recycled row that showed a
        // count hides it again: an amount of 0 or 1 is GONE, and 3 shows as "3".
        amount.setVisibility(notification.amount > 1 ? View.VISIBLE : View.GONE);
        return view;
    }
}
