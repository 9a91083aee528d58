/*
 * Shows the group ranking as rows of a ListView. setData keeps the caller's list, and getCount and
 * getItem treat a missing list as empty. getView inflates a row only when there is no recycled
 * one, caches its child views in a ViewHolder kept as the row's tag, then fills in rank, emblem,
 * name, member count and points. The rank falls back to the row's place in the list.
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
import com.solvilix.community.model.Group;
import com.solvilix.util.Misc;

import java.util.List;

/**
 * The group ranking: each row shows the group's rank, emblem, name, member count and points.
 */
public class GroupRankAdapter extends BaseAdapter {

    /**
     * Null until setData is called, which makes the count 0.
     */
    private List<Group> groups;
    private LayoutInflater mInflater;

    public GroupRankAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /** Keeps the caller's list by reference; the caller appends pages to it and sets it again. */
    public void setData(List<Group> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Group getItem(int position) {
        return groups != null ? groups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row was inflated here, so its tag is always this adapter's holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.community_item_group_rank, null);
            Misc.disableHardwareAcceleration(convertView.findViewById(R.id.dashed_line));
            holder = new ViewHolder();
            holder.rank = (TextView) convertView.findViewById(R.id.rank);
            holder.avatar = (SmartImageView) convertView.findViewById(R.id.avatar);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.size = (TextView) convertView.findViewById(R.id.size);
            holder.points = (TextView) convertView.findViewById(R.id.points);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Group group = getItem(position);
        if (group != null) {
            // Uses the server's rank when it is positive, else the 1-based position; for example,
            // rank 0 at position 4 shows "5".
            holder.rank.setText(String.valueOf(group.rank > 0 ? group.rank : position + 1));
            holder.avatar.setImageUrl(group.emblemUrl);
            // Prefers the linked forum's title and falls back to the group's name.
            holder.title.setText(group.forum != null ? group.forum.title : group.name);
            // Member count and points are each shown with a fixed unit suffix.
            holder.size.setText(group.size + "人");
            holder.points.setText(group.points + "分");
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        TextView rank;
        SmartImageView avatar;
        TextView title;
        TextView size;
        TextView points;
    }
}
