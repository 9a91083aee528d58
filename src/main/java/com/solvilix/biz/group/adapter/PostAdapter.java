/*
 * Lists topic threads with title, author nickname and a number, and opens a thread's detail screen
 * when its row container is tapped. setThreads replaces the list and redraws; null is ignored.
 * Rows reuse a ViewHolder stored as the view tag.
 */
package com.solvilix.biz.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.model.TopicThread;
import com.solvilix.biz.forum.activity.TopicDetailActivity;
import com.solvilix.biz.group.cview.DrawableTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 组帖子条目适配器
 */
public class PostAdapter extends BaseAdapter {

    private List<TopicThread> threads = new ArrayList<>();

    private Context context;

    public PostAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces rather than appends, so each call shows exactly the given threads.
     */
    public void setThreads(List<TopicThread> threads) {
        if (threads != null) {
            this.threads.clear();
            this.threads.addAll(threads);
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        return getThread(position);
    }

    @Override
    public int getCount() {
        return this.threads.size();
    }

    public TopicThread getThread(int position) {
        return position < this.threads.size() ? this.threads.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            ViewHolder holder = new ViewHolder();

            // Inflated from the adapter's context for each new row, since no inflater is kept as a
            // field.
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.biz_item_group_post, null);

            holder.title = (TextView) convertView.findViewById(R.id.post_name);
            holder.author = (TextView) convertView.findViewById(R.id.post_author);
            holder.replyNum = (DrawableTextView) convertView.findViewById(R.id.post_reply_num);

            holder.container = (LinearLayout) convertView.findViewById(R.id.container);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        TopicThread thread = getThread(position);

        if (thread != null) {
            holder.title.setText(thread.title);
            holder.author.setText(thread.author.nickname);
            // The number shown is the thread's numAuthors field.
            holder.replyNum.setText(String.valueOf(thread.numAuthors));

            // A fresh listener is set on each bind, so a recycled row opens the thread it now
            // shows. The thread is fetched again by position at tap time, and the tap is ignored
            // if it is gone.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TopicThread thread = getThread(position);
                    if (thread != null) {

                        // Opens the detail screen by thread id, passing an empty string as the
                        // second argument.
                        Intent intent = TopicDetailActivity.createIntent(context, thread.id, "");
                        context.startActivity(intent);
                    }

                }
            });

        }

        return convertView;
    }

    private class ViewHolder {
        public TextView title;
        public TextView author;
        public DrawableTextView replyNum;
        public LinearLayout container;
    }


}
