/*
 * Feeds a list of ranked group members, showing for each one its rank, avatar, nickname and
 * points. The caller hands in the list through setGroupUsers, which triggers a redraw. getView
 * then reuses row views through a ViewHolder kept in the view's tag. Avatar and nickname taps
 * carry the row position in their tag, and onClick maps that position back to the current list and
 * passes the member's Author to the callback given at construction.
 */
package com.solvilix.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvilix.community.R;
import com.solvilix.community.model.Author;
import com.solvilix.community.model.GroupUser;
import com.solvilix.util.Misc;
import com.solvilix.widget.RoundImageView;

import java.util.List;

public class GroupUserRankAdapter extends BaseAdapter implements View.OnClickListener{
    private GroupUserRankCallback callback ;

    public static interface GroupUserRankCallback{

        public void jumpUserDetailPage(Author user);
    }

    private LayoutInflater inflater;
    private List<GroupUser> groupUsers;

    public GroupUserRankAdapter(Context context,GroupUserRankCallback callback) {
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // A list not yet set counts as zero rows, so the adapter can be attached before any data
        // arrives.
        return groupUsers != null ? groupUsers.size() : 0;
    }

    @Override
    public GroupUser getItem(int position) {
        return groupUsers != null ? groupUsers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; the id is -1 only while no list is set.
        return groupUsers != null ? position : -1;
    }

    public void setGroupUsers(List<GroupUser> group_users) {
        // Keeps the caller's list reference rather than copying it, so later edits to that list
        // show up only after another notifyDataSetChanged.
        groupUsers = group_users;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.community_item_group_user_rank, null);
            Misc.disableHardwareAcceleration(convertView.findViewById(R.id.dashed_line));
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
            holder.rank = (TextView) convertView.findViewById(R.id.rank);
            holder.points = (TextView) convertView.findViewById(R.id.points);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // A null item leaves a recycled row showing whatever it last held.
        if(getItem(position) != null){
            GroupUser user = getItem(position);
            // Concatenating with "" turns the int into text, because passing an int to setText
            // would look it up as a string resource id.
            holder.rank.setText("" + user.rank);
            holder.avatar.setImageUrl(user.user.avatar);
            holder.nickname.setText(user.user.nickname);
            holder.points.setText("" + user.points);
            // Tags are rewritten on every bind because a recycled row may now stand for a
            // different position.
            holder.nickname.setTag(position);
            holder.nickname.setOnClickListener(this);
            holder.avatar.setTag(position);
            holder.avatar.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer)v.getTag();
        // The bounds check covers a list that was replaced or shortened after the row was bound;
        // taps that fall out of range are dropped.
        if(groupUsers != null && position >= 0 && position < groupUsers.size()) callback.jumpUserDetailPage(groupUsers.get(position).user);
    }


    private class ViewHolder{
        RoundImageView avatar;
        TextView rank;
        TextView nickname;
        TextView points;
    }
}
