/*
 * Lists the threads of a forum, each row showing the title, the author's avatar and nickname, a
 * relative latest-post time, the post count, and badges for sticky and new threads. setTopicData
 * swaps in a new list and redraws. getView recycles rows through the public TopicViewHolder, which
 * also keeps the bound TopicThread in topicData, so code holding a row view can read the thread
 * from its tag. Each visibility is set in both directions on every bind, since a recycled row
 * keeps the state of the thread it last showed.
 */
package com.solvilix.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.solvilix.community.R;
import com.solvilix.community.model.TopicThread;
import com.solvilix.util.Misc;
import com.solvilix.util.PrettyDateUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SubTopicAdapter extends BaseAdapter {

    private List<TopicThread> topics;

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
            Locale.US);

    private LayoutInflater mInflater;

    public SubTopicAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setTopicData(List<TopicThread> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topics != null ? topics.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns Object, so getView casts the result to TopicThread.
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
            TopicViewHolder holder = new TopicViewHolder();
            convertView = mInflater.inflate(R.layout.community_item_sub_topic, null);
            // Done once per inflated row, and reused rows keep the setting.
            Misc.disableHardwareAcceleration(convertView.findViewById(R.id.img_dashed_line));
            holder.topicTitle = (TextView) convertView.findViewById(R.id.title);
            holder.avatar = (SmartImageView) convertView.findViewById(R.id.avatar);
            holder.topicAuthor = (TextView) convertView.findViewById(R.id.author);
            holder.topicDate = (TextView) convertView.findViewById(R.id.date);
            holder.topicReplys = (TextView) convertView.findViewById(R.id.replys);
            holder.topicTop = (LinearLayout) convertView.findViewById(R.id.top_container);
            holder.topicNew = (LinearLayout) convertView.findViewById(R.id.new_container);
            holder.topicLine = (ImageView) convertView.findViewById(R.id.img_dashed_line);
            convertView.setTag(holder);
        }
        TopicViewHolder holder = (TopicViewHolder) convertView.getTag();

        if (getItem(position) != null) {
            // Stored so the row's tag carries the thread it currently shows.
            holder.topicData = (TopicThread) getItem(position);
            holder.topicTitle.setText(holder.topicData.title);
            holder.avatar.setImageUrl(holder.topicData.author.avatar);
            holder.topicAuthor.setText(holder.topicData.author.nickname);
            holder.topicDate.setText(PrettyDateUtil.prettyDate(holder.topicData.latestPostTime,
                    dateFormat));
            // Long.toString gives text, because a numeric setText would be read as a resource id.
            holder.topicReplys.setText(Long.toString(holder.topicData.posts));
            // The last row hides its dashed separator: with five threads, position 4 gets GONE and
            // positions 0 to 3 get VISIBLE.
            if (topics.size() > 0 && position == topics.size() - 1) {
                holder.topicLine.setVisibility(View.GONE);
            } else {
                holder.topicLine.setVisibility(View.VISIBLE);
            }
            // The top badge follows the sticky flag.
            if (holder.topicData.sticky) {
                holder.topicTop.setVisibility(View.VISIBLE);
            } else {
                holder.topicTop.setVisibility(View.GONE);
            }
            // The new badge follows isNew.
            if (holder.topicData.isNew) {
                holder.topicNew.setVisibility(View.VISIBLE);
            } else {
                holder.topicNew.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public class TopicViewHolder {
        public TextView topicTitle;

        public SmartImageView avatar;

        public TextView topicAuthor;

        public TextView topicDate;

        public TextView topicReplys;

        public LinearLayout topicTop;

        public LinearLayout topicNew;

        public ImageView topicLine;

        public TopicThread topicData;
    }

}
