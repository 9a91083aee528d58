/*
 * Adapts group search results to rows in the common group layout, each showing the group's emblem,
 * title, description, motto, leader and creation date. Unlike GroupMainAdapter, it has a single
 * row type, and its list is never null. Rows are reused through a tagged ViewHolder.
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

import java.util.ArrayList;
import java.util.List;

public class GroupSearchResultAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is 0 before any search result arrives.
     */
    private List<Group> mGroupList = new ArrayList<>();
    private LayoutInflater mInflater;

    public GroupSearchResultAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list by reference, not a copy. A null argument is ignored and leaves the
     * previous results shown.
     */
    public void setGroups(List<Group> groups) {
        if (groups != null) {
            mGroupList = groups;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mGroupList.size();
    }

    @Override
    public Group getItem(int position) {
        // Positions outside the list give null, and getView then leaves the row's old contents in
        // place.
        if (position >= 0 && position < mGroupList.size()) {
            return mGroupList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not identify groups.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.community_item_group, null);
            // Each newly inflated row's dashed divider is handed to
            // Misc.disableHardwareAcceleration before its other views are looked up.
            Misc.disableHardwareAcceleration(convertView.findViewById(R.id.iv_dashed_line));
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
            viewHolder.leader.setText("组长：" + group.leader.nickname);
            // The creation time is converted by DateFormatUtils.convertDate and shown after a
            // fixed label.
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
