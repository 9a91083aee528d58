/*
 * Shows a list of Group records as rows of a ListView. setGroups swaps in the list and asks the
 * view to redraw, and getCount and getItem treat a missing list as empty. getView inflates a row
 * only when there is no recycled one, caches its child views in a ViewHolder kept as the row's
 * tag, then fills them from the group at that position.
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

/**
 * A plain list of groups (the active groups): emblem, name, description, motto, leader and
 * founding date, each row in the common group layout.
 */
public class GroupAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; null until setGroups is called, which makes the count 0.
     */
    private List<Group> groups;
    private LayoutInflater mInflater;

    public GroupAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setGroups(List<Group> groups) {
        // Passing null here empties the list on screen, since getCount then returns 0.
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
        // The id is just the position, so it does not follow a group when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row was inflated by this method, so its tag is always the ViewHolder read
        // back below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.community_item_group, null);
            Misc.disableHardwareAcceleration(convertView.findViewById(R.id.iv_dashed_line));
            viewHolder = new ViewHolder();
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

        Group group = getItem(position);
        // The group is null only when no list is set, so the row keeps whatever it showed.
        if (group != null) {
            viewHolder.avatar.setImageUrl(group.emblemUrl);
            // Prefers the linked forum's title and falls back to the group's own name when there
            // is no forum.
            viewHolder.title.setText(group.forum != null ? group.forum.title : group.name);
            viewHolder.description.setText(group.description);
            viewHolder.motto.setText(group.motto);
            // A group with no leader shows the label followed by an empty name.
            viewHolder.leader.setText("组长：" + (group.leader != null ? group.leader.nickname : ""));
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
