/*
 * Adapts a list of groups to rows that show each group's emblem, title, description, motto, leader
 * and creation date. The first row is inflated from its own layout and every later row from the
 * common layout. Both layouts are read through the same ViewHolder fields, so each must contain
 * the same view ids. setGroups keeps the caller's list by reference.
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
import com.solvilix.community.utils.DateFormatUtils;
import com.solvilix.util.Misc;

import java.util.List;

public class GroupMainAdapter extends BaseAdapter {

    /**
     * Null until setGroups is called. getCount and getItem treat null as an empty list.
     */
    private List<Group> groups;
    private LayoutInflater mInflater;

    private static final int VIEW_TYPE_NEW = 0;
    private static final int VIEW_TYPE_COMMON = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    public GroupMainAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Group getItem(int position) {
        // Returns null only when no list is set. A position outside the list throws, as List.get
        // does.
        return groups != null ? groups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the first row's view from being recycled into a common row, or the
        // reverse.
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets the first layout. Every other position, including the second, uses
        // the common one.
        return position == 0 ? VIEW_TYPE_NEW : VIEW_TYPE_COMMON;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The layout is chosen only at inflation. A recycled view already has the right layout
            // because recycling happens within each view type.
            switch (type) {
                case VIEW_TYPE_NEW:
                    convertView = mInflater.inflate(R.layout.community_item_group_new, null);
                    Misc.disableHardwareAcceleration(convertView.findViewById(R.id.iv_dashed_line));
                    break;

                case VIEW_TYPE_COMMON:
                    convertView = mInflater.inflate(R.layout.community_item_group, null);
                    Misc.disableHardwareAcceleration(convertView.findViewById(R.id.iv_dashed_line));
                    break;

                // Not reached, since getItemViewType returns only the two types above.
                default:
                    convertView = mInflater.inflate(R.layout.community_item_group, null);
                    Misc.disableHardwareAcceleration(convertView.findViewById(R.id.iv_dashed_line));
                    break;
            }

            viewHolder.avatar = (SmartImageView) convertView.findViewById(R.id.avatar);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.description = (TextView) convertView.findViewById(R.id.description);
            viewHolder.motto = (TextView) convertView.findViewById(R.id.motto);
            viewHolder.leader = (TextView) convertView.findViewById(R.id.leader);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (getItem(position) != null) {
            Group group = getItem(position);
            viewHolder.avatar.setImageUrl(group.emblemUrl);
            viewHolder.title.setText(group.forum.title);
            viewHolder.description.setText(group.description);
            viewHolder.motto.setText(group.motto);
            // The leader's nickname and the converted creation time are each shown after a fixed
            // label.
            viewHolder.leader.setText("组长：" + group.leader.nickname);
            viewHolder.date.setText("创办时间：" + DateFormatUtils.convertDate(group.createTime));
        }
        return convertView;
    }

    private class ViewHolder {
        public SmartImageView avatar;
        public TextView title;
        public TextView description;
        public TextView motto;
        public TextView leader;
        public TextView date;
    }

}
