/*
 * Lists threads by title, each row also naming the forum the thread belongs to. setTopicData swaps
 * in a new list and redraws, and getView recycles rows through a ViewHolder kept in the view's
 * tag; no clicks are handled here.
 */
package com.solvilix.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvilix.community.R;
import com.solvilix.community.model.TopicThread;
import com.solvilix.util.Misc;

import java.util.List;

public class TopicAdapter extends BaseAdapter {

    private List<TopicThread> topics;

    private LayoutInflater mInflater;

    public TopicAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setTopicData(List<TopicThread> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // No list yet means zero rows, so the adapter can be attached before data arrives.
        return topics != null ? topics.size() : 0;
    }

    @Override
    public TopicThread getItem(int position) {
        return topics != null ? topics.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.community_item_topic, null);
            // Applied once per inflated row, and recycled rows keep it.
            Misc.disableHardwareAcceleration(convertView.findViewById(R.id.dashed_line));
            holder.topicTitle = (TextView) convertView.findViewById(R.id.topic_title);
            holder.forumDesp = (TextView) convertView.findViewById(R.id.forum_desp);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // A null item leaves the recycled row's previous text in place.
        if (getItem(position) != null) {
            holder.topicTitle.setText(getItem(position).title);
            holder.forumDesp.setText(getItem(position).forum.title);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView forumDesp;

        public TextView topicTitle;
    }
}
