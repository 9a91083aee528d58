/*
 * Lays out group badges three to a list row, each slot showing a badge image and its member count.
 * Badges accumulate through addBadges, which refreshes the list. getView maps a row to three
 * consecutive badge indices through the slot helpers and fills only the slots whose index exists
 * in the list. Inflated rows keep their views in a ViewHolder stored as the view tag, so recycled
 * rows skip the findViewById lookups.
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
import com.solvilix.biz.common.model.GroupBadge;
import com.solvilix.biz.common.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 组徽章信息适配器
 */
public class GroupBadgeAdapter extends BaseAdapter {

    private List<GroupBadge> badges = new ArrayList<>();

    private LayoutInflater inflater;

    private Context context;

    public GroupBadgeAdapter(Context context) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Appends to the existing badges rather than replacing them, then asks the list to redraw.
     */
    public void addBadges(List<GroupBadge> badges) {
        if (this.badges != null) {
            this.badges.addAll(badges);
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        return getBadge(position);
    }

    // 每行三个徽章
    @Override
    public int getCount() {
        // Rounds up: 7 badges give 3 rows, the last row holding the one remaining badge.
        return (this.badges.size() + 2) / 3;
    }

    /**
     * Returns null for an index past the end, which is how the partial last row learns that its
     * remaining slots are empty.
     */
    public GroupBadge getBadge(int position) {
        return position < this.badges.size() ? this.badges.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            ViewHolder holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.biz_item_group_badge, parent, false);

            holder.leftIcon = (ImageView) convertView.findViewById(R.id.left_badge_icon);
            holder.leftNum = (TextView) convertView.findViewById(R.id.left_badge_num);

            holder.middleIcon = (ImageView) convertView.findViewById(R.id.middle_badge_icon);
            holder.middleNum = (TextView) convertView.findViewById(R.id.middle_badge_num);

            holder.rightIcon = (ImageView) convertView.findViewById(R.id.right_badge_icon);
            holder.rightNum = (TextView) convertView.findViewById(R.id.right_badge_num);

            // The holder is attached as the tag so getView can take it back from any recycled row.
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Example: with 7 badges, row 2 asks for indices 6, 7 and 8; only 6 exists, so only the
        // left slot is filled.
        if (getBadge(firstSlotIndex(position)) != null) {
            GroupBadge badge = getBadge(firstSlotIndex(position));
            ImageLoader.loadBitmap(context, holder.leftIcon, badge.img);
            holder.leftNum.setText(String.format("%s 人", badge.count));
        }

        if (getBadge(secondSlotIndex(position)) != null) {
            GroupBadge badge = getBadge(secondSlotIndex(position));
            ImageLoader.loadBitmap(context, holder.middleIcon, badge.img);
            holder.middleNum.setText(String.format("%s 人", badge.count));
        }

        if (getBadge(thirdSlotIndex(position)) != null) {
            GroupBadge badge = getBadge(thirdSlotIndex(position));
            ImageLoader.loadBitmap(context, holder.rightIcon, badge.img);
            holder.rightNum.setText(String.format("%s 人", badge.count));
        }

        return convertView;
    }

    private class ViewHolder {
        public ImageView leftIcon;
        public TextView leftNum;

        public ImageView middleIcon;
        public TextView middleNum;

        public ImageView rightIcon;
        public TextView rightNum;
    }

    /**
     * Row position p covers badge indices 3p, 3p+1 and 3p+2 for the left, middle and right slots.
     */
    private int firstSlotIndex(int position) {
        return position * 3;
    }

    private int secondSlotIndex(int position) {
        return position * 3 + 1;
    }

    private int thirdSlotIndex(int position) {
        return position * 3 + 2;
    }
}
