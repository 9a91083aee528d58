/*
 * Backs a list of broadcasts whose content is rendered as HTML text. addBroadcasts appends to the
 * held list and refreshes the list, getItem returns null for any out-of-range position, and
 * getView reuses row views through a ViewHolder kept in the view tag.
 */
package com.solvilix.biz.message;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.model.Broadcast;

import java.util.ArrayList;
import java.util.List;

public class BroadcastAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Broadcast> broadcasts = new ArrayList<>();

    public BroadcastAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Appends rather than replaces, so repeated calls with the same data show duplicates; a null
     * list is ignored and triggers no refresh.
     */
    public void addBroadcasts(List<Broadcast> data) {
        if (data != null) {
            broadcasts.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return broadcasts.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < broadcasts.size() ? broadcasts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // 复用item view
        ViewHolder holder;
        if (v == null) {
            // 加载布局
            v = inflater.inflate(R.layout.biz_broadcast_item, parent, false);
            holder = new ViewHolder();
            holder.contentView = (TextView) v.findViewById(R.id.content);
            v.setTag(holder);
        } else {
            // A recycled row keeps the holder set when it was first inflated, so the text view
            // lookup runs once per row view.
            holder = (ViewHolder) v.getTag();
        }
        // 填充数据
        if (getItem(position) != null) {
            Broadcast broadcast = (Broadcast) getItem(position);
            holder.contentView.setText(Html.fromHtml(broadcast.content));
        }
        return v;
    }

    private class ViewHolder {
        TextView contentView;
    }
}
