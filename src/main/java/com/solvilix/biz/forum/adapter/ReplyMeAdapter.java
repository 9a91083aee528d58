/*
 * Lists replies addressed to the current user. Each row shows how long ago the reply was posted,
 * the author's nickname, the thread title, and the reply body rendered from Markdown to HTML with
 * clickable links. Rows reuse a view holder stored in the view's tag. The author, title and
 * content views share this adapter as their click listener and carry their row position as a tag.
 * onClick looks up the reply by that position and passes either the author, or the thread id with
 * its channel name, to the ReplyActionListener.
 */
package com.solvilix.biz.forum.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.model.Author;
import com.solvilix.biz.common.model.TopicDetail;
import com.solvilix.biz.common.util.MarkdownUtils;
import com.solvilix.biz.common.util.TimeAgoUtils;
import com.solvilix.biz.forum.ChannelNames;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class ReplyMeAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The adapter's own copy. setDetails replaces its contents and ignores null.
	 */
	private List<TopicDetail> details = new ArrayList<>();
	/**
	 * Parses timestamps such as "2020-01-31T08:05:00", with no time zone part, for TimeAgoUtils.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	private ReplyActionListener listener;

	public ReplyMeAdapter(Context context, ReplyActionListener listener) {
		this.context = context;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
	}

	public void setDetails(List<TopicDetail> details) {
		if (details != null) {
			this.details.clear();
			this.details.addAll(details);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return getDetail(position);
	}

	public TopicDetail getDetail(int position) {
		// Positions out of range return null, which getView and onClick both check.
		if (position >= 0 && position < details.size()) {
			return details.get(position);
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
		ReplyMeViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ReplyMeViewHolder();
			convertView = inflater.inflate(R.layout.biz_item_reply_me, null);

			viewHolder.dateText = (TextView) convertView.findViewById(R.id.date);
			viewHolder.authorText = (TextView) convertView.findViewById(R.id.author);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.content);

			convertView.setTag(viewHolder);
		}
		// Read back from the tag for both new and recycled views, so the code below always fills
		// the holder that belongs to this view.
		viewHolder = (ReplyMeViewHolder) convertView.getTag();

		TopicDetail detail = getDetail(position);
		if (detail != null) {
			String date = TimeAgoUtils.formatTimeAgoFromString(detail.time, dateFormat);
			viewHolder.dateText.setText(date);
			viewHolder.authorText.setText(detail.author.nickname);
			// The position tag is rewritten on every bind, so a recycled view reports its current
			// row when clicked.
			viewHolder.authorText.setTag(Integer.valueOf(position));
			viewHolder.authorText.setOnClickListener(this);

			viewHolder.titleText.setText(detail.thread.title);
			viewHolder.titleText.setTag(Integer.valueOf(position));
			viewHolder.titleText.setOnClickListener(this);

			viewHolder.contentText.setLinkTextColor(context.getResources().getColor(
					R.color.color_298_green_186_green));

			viewHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
			String content = MarkdownUtils.markdownToHtml(detail.body);

			// The Markdown becomes HTML and then styled text, so links stay clickable through the
			// LinkMovementMethod set above.
			CharSequence charSequence = Html.fromHtml(content);
			// Surrounding whitespace, including trailing line breaks, is dropped while the link spans
			// are kept.
			int start = 0;
			int end = charSequence.length();
			// Every character up to ' ' counts as blank, including newlines and other control
			// characters. For "hi\n\n" (length 4), end drops to 2 and the text shown is "hi".
			while (end > 0 && charSequence.charAt(end - 1) <= ' ') {
				end--;
			}
			while (start < end && charSequence.charAt(start) <= ' ') {
				start++;
			}
			CharSequence stringContent = charSequence.subSequence(start, end);

			viewHolder.contentText.setText(stringContent);
			viewHolder.contentText.setTag(Integer.valueOf(position));
			viewHolder.contentText.setOnClickListener(this);

		}

		return convertView;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only the author, title and content views use this listener, and each has an Integer
		// position tag.
		int pos = (Integer) view.getTag();
		TopicDetail detail = getDetail(pos);
		if (detail == null || listener == null) {
			return;
		}

		if (id == R.id.author) {
			listener.onAuthorClick(detail.author);
		} else if (id == R.id.content || id == R.id.title) {
			// Uses the mapped channel name for known slugs and falls back to the forum's own
			// title.
			String channel = ChannelNames.getChannelName(detail.thread.forum.slug, detail.thread.forum.title);
			listener.onThreadClick(detail.thread.id, channel);
		}
	}

	private class ReplyMeViewHolder {
		public TextView dateText, authorText, titleText, contentText;
	}

	public interface ReplyActionListener {

		void onThreadClick(long id, String channel);

		void onAuthorClick(Author author);
	}
}
