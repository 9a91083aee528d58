/*
 * Shows home-page group sections, one row per HitGroup: a section title, a more link and up to
 * three groups side by side. setHitGroups replaces the sections and redraws. getView binds the
 * title and marks the newest-groups section with a fixed title and icon. It then fills the left,
 * middle and right slots from tagTeams in order and clears unused slots. The more link opens
 * GroupListActivity for the section's tag, and a slot tap passes that group's id to the
 * OnGroupClickListener.
 */
package com.solvilix.biz.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.model.HitGroup;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.group.activity.GroupListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页小组信息适配器
 */
public class HitGroupAdapter extends BaseAdapter {
    private List<HitGroup> hitGroups = new ArrayList<>();

    private LayoutInflater inflater;

    private Context context;

    private OnGroupClickListener listener;

    public HitGroupAdapter(Context context, OnGroupClickListener listener) {
        this.context = context;
        this.listener = listener;

        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A null list is ignored and keeps the current sections; any other list replaces them.
     */
    public void setHitGroups(List<HitGroup> hitGroups) {
        if (hitGroups != null) {
            this.hitGroups.clear();
            this.hitGroups.addAll(hitGroups);
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        return getHitGroup(position);
    }

    @Override
    public int getCount() {
        return this.hitGroups.size();
    }

    public HitGroup getHitGroup(int position) {
        return position < this.hitGroups.size() ? this.hitGroups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            ViewHolder holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.biz_item_group_main, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.moreView = (TextView) convertView.findViewById(R.id.more);

            holder.tagNameView = (TextView) convertView.findViewById(R.id.group_tag);

            holder.nameLeft = (TextView) convertView.findViewById(R.id.group_name_left);
            holder.nameMiddle = (TextView) convertView.findViewById(R.id.group_name_middle);
            holder.nameRight = (TextView) convertView.findViewById(R.id.group_name_right);

            holder.avatarLeft = (ImageView) convertView.findViewById(R.id.group_avatar_left);
            holder.avatarMiddle = (ImageView) convertView.findViewById(R.id.group_avatar_middle);
            holder.avatarRight = (ImageView) convertView.findViewById(R.id.group_avatar_right);

            convertView.setTag(holder);
        }

        HitGroup hitGroup = getHitGroup(position);

        ViewHolder holder = (ViewHolder) convertView.getTag();

        if (hitGroup != null) {

            holder.tagNameView.setText(hitGroup.tagName);
            // A new listener is set on every bind, so a recycled row opens the tag of the section
            // it now shows.
            holder.moreView.setOnClickListener(new TagClickListener(hitGroup.tagName));
            // The newest section replaces the tag text with a fixed title, yet its more link still
            // uses the section's tagName.
            if (hitGroup.type == HitGroup.GROUP_TYPE_NEWEST) {
                holder.tagNameView.setText("新成立的小组");
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.biz_icon_group_newest_group);
            } else {
                // INVISIBLE keeps the icon's space in the layout and also hides an icon left by a
                // recycled newest-section row.
                holder.icon.setVisibility(View.INVISIBLE);
            }

            List<HitGroup.GroupInfo> infos = hitGroup.tagTeams;
            // Slot k shows tagTeams entry k. A missing slot gets its name, image and click
            // listener cleared, so a recycled row shows nothing and does nothing there. Example:
            // two groups fill the left and middle slots and blank the right one.
            if (!infos.isEmpty()) {
                HitGroup.GroupInfo info = infos.get(0);
                holder.nameLeft.setText(info.name);
                ImageLoader.loadImage(context, holder.avatarLeft, info.emblemUrl);
                // The slot containers are looked up on each bind rather than held in the
                // ViewHolder.
                convertView.findViewById(R.id.layout_left).setOnClickListener(new GroupInfoClickListener(info.id));
            } else {
                holder.nameLeft.setText(null);
                holder.avatarLeft.setImageDrawable(null);
                convertView.findViewById(R.id.layout_left).setOnClickListener(null);
            }
            if (infos.size() > 1) {
                HitGroup.GroupInfo info = infos.get(1);
                holder.nameMiddle.setText(info.name);
                ImageLoader.loadImage(context, holder.avatarMiddle, info.emblemUrl);
                convertView.findViewById(R.id.layout_middle).setOnClickListener(new GroupInfoClickListener(info.id));
            } else {
                holder.nameMiddle.setText(null);
                holder.avatarMiddle.setImageDrawable(null);
                convertView.findViewById(R.id.layout_middle).setOnClickListener(null);
            }
            if (infos.size() > 2) {
                HitGroup.GroupInfo info = infos.get(2);
                holder.nameRight.setText(info.name);
                ImageLoader.loadImage(context, holder.avatarRight, info.emblemUrl);
                convertView.findViewById(R.id.layout_right).setOnClickListener(new GroupInfoClickListener(info.id));
            } else {
                holder.nameRight.setText(null);
                holder.avatarRight.setImageDrawable(null);
                convertView.findViewById(R.id.layout_right).setOnClickListener(null);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        public ImageView icon;
        public TextView tagNameView;
        public TextView moreView;

        public TextView nameLeft;
        public TextView nameMiddle;
        public TextView nameRight;

        public ImageView avatarLeft;
        public ImageView avatarMiddle;
        public ImageView avatarRight;
    }

    /**
     * Receives the id of the tapped group from any of the three slots.
     */
    public interface OnGroupClickListener {
        void onGroupClick(long groupId);
    }

    /**
     * Captures the tag name at bind time and opens the list of groups for that tag.
     */
    private class TagClickListener implements View.OnClickListener {
        private String tagName;

        public TagClickListener(String tagName) {
            this.tagName = tagName;
        }

        @Override
        public void onClick(View v) {

            context.startActivity(GroupListActivity.createIntent(context, this.tagName));
        }
    }

    /**
     * Captures the group id at bind time; the tap is dropped when no OnGroupClickListener was
     * given.
     */
    private class GroupInfoClickListener implements View.OnClickListener {
        private long groupId;

        public GroupInfoClickListener(long groupId) {
            this.groupId = groupId;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onGroupClick(groupId);
            }
        }
    }
}
