/*
 * Turns a list of forum threads into rows showing the title, how long ago the latest post was, the
 * reply count, and optional markers and an image. setThreads replaces the adapter's copy and
 * refreshes the list. getView reuses rows through SubTopicViewHolder kept in the view's tag. On
 * every bind it sets the visibility of each marker and of the image both ways, so a recycled row
 * never keeps the previous thread's state.
 */
package com.solvilix.biz.forum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.model.TopicThread;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.common.util.TimeAgoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubTopicAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<TopicThread> threads = new ArrayList<>();
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

	public SubTopicAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setThreads(List<TopicThread> threads) {
		if (threads != null) {
			this.threads.clear();
			this.threads.addAll(threads);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return threads.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null, and getView then leaves the row as it is.
		if (position < threads.size()) {
			return threads.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubTopicViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new SubTopicViewHolder();
			convertView = inflater.inflate(R.layout.biz_item_sub_topic, null);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.date);
			viewHolder.replyNumText = (TextView) convertView.findViewById(R.id.reply_num);
			viewHolder.topContainer = convertView.findViewById(R.id.top_container);
			viewHolder.newTopicContainer = convertView.findViewById(R.id.new_topic_container);
			viewHolder.starredIcon = (ImageView) convertView.findViewById(R.id.starred_icon);
			viewHolder.activityContainer = convertView.findViewById(R.id.activity_container);
			viewHolder.postImage = (ImageView) convertView.findViewById(R.id.topic_post_image);
			convertView.setTag(viewHolder);
		}
		viewHolder = (SubTopicViewHolder) convertView.getTag();

		if (getItem(position) != null) {
			TopicThread thread = (TopicThread) getItem(position);
			viewHolder.titleText.setText(thread.title);
			// latestPostTime is parsed with the zone-less pattern above before TimeAgoUtils turns
			// it into text.
			String date = TimeAgoUtils.formatTimeAgoFromString(thread.latestPostTime, dateFormat);
			viewHolder.dateText.setText(date);
			// posts is shown as the reply count.
			viewHolder.replyNumText.setText(String.valueOf(thread.posts));

			// Each flag sets both VISIBLE and GONE because rows are reused. Setting only one side
			// would leave a marker from an earlier thread showing.
			if (thread.sticky) {
				viewHolder.topContainer.setVisibility(View.VISIBLE);
			} else {
				viewHolder.topContainer.setVisibility(View.GONE);
			}

			if (thread.isNew) {
				viewHolder.newTopicContainer.setVisibility(View.VISIBLE);
			} else {
				viewHolder.newTopicContainer.setVisibility(View.GONE);
			}

			if (thread.activity) {
				viewHolder.activityContainer.setVisibility(View.VISIBLE);
			} else {
				viewHolder.activityContainer.setVisibility(View.GONE);
			}

			if (thread.starred) {
				viewHolder.starredIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.starredIcon.setVisibility(View.GONE);
			}

			// The image is loaded only for a non-null, non-empty value. Otherwise the view is
			// hidden and nothing is loaded.
			if (thread.topicPostImage != null && !thread.topicPostImage.isEmpty()) {
				viewHolder.postImage.setVisibility(View.VISIBLE);
				ImageLoader.loadBitmap(context, viewHolder.postImage, thread.topicPostImage);
			} else  {
				viewHolder.postImage.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	public class SubTopicViewHolder {
		public TextView titleText, dateText, replyNumText;
		public View topContainer, newTopicContainer, activityContainer;
		public ImageView starredIcon, postImage;
	}
}
