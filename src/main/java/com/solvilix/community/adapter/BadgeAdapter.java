/*
 * Adapts a list of Badge objects to list rows that show an image loaded from a URL, a title and a
 * count. setBadges swaps in the caller's list and refreshes the view. getView reuses inflated rows
 * through a ViewHolder stored in each row's tag, so the child views are looked up only once per
 * row.
 */
package com.solvilix.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.solvilix.community.R;
import com.solvilix.community.model.Badge;
import com.solvilix.util.Misc;

import java.util.List;

public class BadgeAdapter extends BaseAdapter {

    /**
     * Null until setBadges is called. getCount and getItem treat null as an empty list.
     */
    private List<Badge> badges;
    private LayoutInflater mInflater;

    public BadgeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list appear on the next
     * redraw. Passing null empties the adapter.
     */
    public void setBadges(List<Badge> badges) {
        this.badges = badges;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return badges != null ? badges.size() : 0;
    }

    @Override
    public Badge getItem(int position) {
        // Returns null only when no list is set. A position outside the list throws, as List.get
        // does.
        return badges != null ? badges.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell badges apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.community_item_group_badge, null);
            // The dashed divider is handed to Misc.disableHardwareAcceleration once, when the row
            // is first inflated, and recycled rows keep that setting.
            Misc.disableHardwareAcceleration(convertView.findViewById(R.id.dashed_line));
            viewHolder.avatar = (SmartImageView) convertView.findViewById(R.id.avatar);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.count = (TextView) convertView.findViewById(R.id.count);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder, so no lookups are repeated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (getItem(position) != null) {
            Badge badge = getItem(position);
            viewHolder.avatar.setImageUrl(badge.img);
            viewHolder.title.setText(badge.title);
            viewHolder.count.setText(badge.count);
        }
        return convertView;
    }

    private class ViewHolder {
        public SmartImageView avatar;
        public TextView title;
        public TextView count;
    }

}
