package com.solvilix.biz.group.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.model.Group;
import com.solvilix.biz.common.util.ImageLoader;

/**
 * The header of the group screens: emblem, name, motto and member count, and a join button shown
 * only when a join listener is given.
 */
class GroupHeaderViews {

    static View create(Context context, Group group, View.OnClickListener onJoin) {
        View view = LayoutInflater.from(context).inflate(R.layout.biz_layout_group_detail_header, null);
        ImageLoader.loadImage(context, (ImageView) view.findViewById(R.id.group_emblem), group.emblemUrl);
        ((TextView) view.findViewById(R.id.group_name)).setText(group.name);
        ((TextView) view.findViewById(R.id.group_motto)).setText(group.motto);
        ((TextView) view.findViewById(R.id.group_size)).setText(
                String.format("成员 %d/%d  排名 %d", group.size, group.quota, group.rank));
        View join = view.findViewById(R.id.join_button);
        if (onJoin != null) {
            join.setVisibility(View.VISIBLE);
            join.setOnClickListener(onJoin);
        }
        return view;
    }
}
