/*
 * Binds a list of groups to rows showing emblem, name, slogan, rank, member figure and creation
 * date, in one of three display modes fixed at construction. setGroups replaces the data and
 * addGroups appends to it; both redraw the list and ignore null. getView first resets every view
 * state it later changes conditionally. It then applies rank highlighting, the simplified layout
 * and a privacy or full icon next to the name. Row clicks are forwarded to the
 * OnGroupClickListener as the group id.
 */
package com.solvilix.biz.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.model.Group;
import com.solvilix.biz.common.util.DateUtils;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.group.create.GroupCreateType;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {

    /**
     * Mode values are compared against the mode field: MODE_RANK adds medal images for the top
     * three ranks, and MODE_SIMPLE collapses the row to name and short slogan.
     */
    public static int MODE_PLAIN = 1;

    public static int MODE_SIMPLE = 2; // 略化

    public static int MODE_RANK = 3; // 排序

    /**
     * Set only in the constructor, so every row of one adapter takes the same mode branches.
     */
    private int mode;

    private List<Group> groups = new ArrayList<>();

    private LayoutInflater inflater;

    private Context context;

    private OnGroupClickListener listener;

    public GroupListAdapter(Context context, OnGroupClickListener listener, int mode) {
        this.mode = mode;
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    public void addGroups(List<Group> groups) {
        if (groups != null) {
            this.groups.addAll(groups);
            notifyDataSetChanged();
        }
    }

    public void setGroups(List<Group> groups) {
        if (groups != null) {
            this.groups.clear();
            this.groups.addAll(groups);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.groups.size();
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    public Group getGroup(int position) {
        return position < this.groups.size() ? this.groups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.biz_item_group_common, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.group_icon);
            holder.name = (TextView) convertView.findViewById(R.id.group_name);
            holder.highlightRankNum = (ImageView) convertView.findViewById(R.id.highlight_rank_num);

            holder.slogan = (TextView) convertView.findViewById(R.id.slogan);
            holder.simpleSlogan = (TextView) convertView.findViewById(R.id.simple_slogan);

            holder.rankNum = (TextView) convertView.findViewById(R.id.rank_num);
            holder.memberNum = (TextView) convertView.findViewById(R.id.member_num);
            holder.createDate = (TextView) convertView.findViewById(R.id.create_date);
            holder.highlightRankIcon = (ImageView) convertView.findViewById(R.id.highlight_rank_icon);

            holder.infoContainer = (LinearLayout) convertView.findViewById(R.id.group_info_container);
            convertView.setTag(holder);
        }

        final Group group = getGroup(position);

        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.name.setText(group.name);
        // Clears any end drawable left from a recycled row before the private or full icon is
        // decided below.
        holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.slogan.setText(group.description);
        holder.simpleSlogan.setText(group.description);

        ImageLoader.loadImage(context, holder.icon, group.emblemUrl);

        // Visibility defaults are restored here because a recycled view may still carry a
        // top-three row's hidden rank text or shown medal.
        holder.rankNum.setVisibility(View.VISIBLE);
        holder.rankNum.setText(String.format("第%s名", group.rank));
        holder.memberNum.setText(String.format("%s人", group.quota));
        holder.createDate.setText(DateUtils.toSlashDate(group.createTime));

        holder.highlightRankIcon.setVisibility(View.GONE);
        holder.highlightRankNum.setVisibility(View.INVISIBLE);

        // Example: rank 1 hides the text rank and shows both the highlight icon and the top-team
        // image. Ranks 2 and 3 show only their own image, and any other rank keeps the plain text
        // set above.
        if (mode == MODE_RANK) {
            if (group.rank == 1) {
                holder.rankNum.setVisibility(View.GONE);
                holder.highlightRankIcon.setVisibility(View.VISIBLE);
                holder.highlightRankNum.setVisibility(View.VISIBLE);
                holder.highlightRankNum.setImageDrawable(context.getResources().getDrawable(R.drawable.biz_icon_group_top_team));
            }

            if (group.rank == 2) {
                holder.highlightRankIcon.setVisibility(View.GONE);
                holder.highlightRankNum.setVisibility(View.VISIBLE);
                holder.highlightRankNum.setImageDrawable(context.getResources().getDrawable(R.drawable.biz_icon_group_second_team));
            }

            if (group.rank == 3) {
                holder.highlightRankIcon.setVisibility(View.GONE);
                holder.highlightRankNum.setVisibility(View.VISIBLE);
                holder.highlightRankNum.setImageDrawable(context.getResources().getDrawable(R.drawable.biz_icon_group_third_team));
            }
        }

        // Nothing restores these views, which relies on the mode staying fixed for the adapter's
        // lifetime.
        if (mode == MODE_SIMPLE) {
            holder.simpleSlogan.setVisibility(View.VISIBLE);
            holder.slogan.setVisibility(View.GONE);
            holder.infoContainer.setVisibility(View.GONE);
        }

        // A group counts as full when its quota equals its size. It counts as private when its
        // type equals the ordinal of CREATE_PRIVATE_GROUP, so reordering that enum changes this
        // check.
        final boolean isFull = (group.quota == group.size);
        final boolean isPrivate = group.teamType == GroupCreateType.CREATE_PRIVATE_GROUP.ordinal();

        if (isPrivate) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.biz_icon_group_privacy, 0);
        }

        // The privacy icon takes priority: a group that is both private and full shows only the
        // privacy icon.
        if (isFull && !isPrivate) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.biz_icon_group_member_full, 0);
        }


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group is looked up again at click time and skipped if the position is now
                // past the end of the list.
                if (listener != null) {
                    Group group = getGroup(position);
                    if (group != null) {
                        listener.onGroupClick(group.id);
                    }
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private ImageView icon;
        private ImageView highlightRankNum;
        private ImageView highlightRankIcon;

        private TextView slogan;
        private TextView simpleSlogan;
        private TextView name;
        private TextView rankNum;
        private TextView memberNum;
        private TextView createDate;

        private LinearLayout infoContainer;
    }

    /**
     * Receives the id of the clicked group.
     */
    public interface OnGroupClickListener {
        void onGroupClick(long groupId);
    }
}
