/*
 * Lists replies addressed to the user, each row showing a relative time, the author's nickname,
 * the thread title and the reply body rendered from Markdown with clickable links. setTopicData
 * swaps in a new list and redraws. getView recycles rows through a ViewHolder and stores the row
 * position in the tag of the author, title and content views. onClick reads that position back
 * and, by view id, sends either the author to jumpUserDetailPage or the thread id plus a forum
 * title from ForumUtils to jumpTopicDetailPage.
 */
package com.solvilix.community.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvilix.community.R;
import com.solvilix.community.model.Author;
import com.solvilix.community.model.TopicDetail;
import com.solvilix.community.utils.ForumUtils;
import com.solvilix.community.utils.MarkdownUtils;
import com.solvilix.util.PrettyDateUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class ReplyMeAdapter extends BaseAdapter implements View.OnClickListener{
    private replyMeCallback callback;
    public static interface replyMeCallback{

        public void jumpUserDetailPage(Author user);
        public void jumpTopicDetailPage(long topicId,String forumTitle);
    }

    private Context mContext;
    private LayoutInflater mInflater;
    private List<TopicDetail> topics;

    /**
     * Shared by every instance; the pattern reads a year-month-day date and a time to the second
     * joined by a literal T, with no time zone field.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    public ReplyMeAdapter(Context context,replyMeCallback callback) {
        mContext = context;
        this.callback = callback;
        mInflater = LayoutInflater.from(context);
    }

    public void setTopicData(List<TopicDetail> topics){
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topics != null ? topics.size() : 0;
    }

    @Override
    public TopicDetail getItem(int position) {
        return topics != null ? topics.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            ViewHolder holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.community_item_reply_me,null);
            holder.date = (TextView)convertView.findViewById(R.id.date);
            holder.author = (TextView)convertView.findViewById(R.id.author);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.content = (TextView)convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder)convertView.getTag();

        // A null item leaves the recycled row's old contents in place.
        if(getItem(position) != null){
            final TopicDetail topicDetail = getItem(position);
            holder.date.setText(PrettyDateUtil.prettyDate(topicDetail.time, dateFormat));
            holder.author.setText(topicDetail.author.nickname);
            holder.author.setTag(position);
            holder.author.setOnClickListener(this);
            holder.title.setText(topicDetail.thread.title);
            holder.title.setTag(position);
            holder.title.setOnClickListener(this);

            // The link colour and LinkMovementMethod together make the links in the rendered body
            // visible and tappable.
            holder.content.setLinkTextColor(mContext.getResources().getColor(R.color.common_green));
            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
            // Markdown is rendered to HTML; the trimmed text is cut from it so the links stay.
            CharSequence html = Html.fromHtml(MarkdownUtils.html(topicDetail.body));
            // chomp drops one trailing line break and trimToEmpty strips leftover whitespace at
            // both ends; for rendered text "Hi\n\n" this gives "Hi".
            String replyContent = StringUtils.trimToEmpty(StringUtils.chomp(html.toString()));
            // The trimmed text is a substring of the rendered text, so indexOf finds it; in the
            // example start is 0 and subSequence(0, 2) keeps "Hi" with its spans. An empty body
            // gives "", start 0 and an empty result.
            int start = html.toString().indexOf(replyContent);
            holder.content.setText(html.subSequence(start, start + replyContent.length()));
            holder.content.setTag(position);
            holder.content.setOnClickListener(this);
        }
        return convertView;
    }
    private class ViewHolder{
        public TextView date;
        public TextView author;
        public TextView title;
        public TextView content;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The tag is the Integer position set in getView.
        int position = (Integer)v.getTag();
        // Author taps open the user page, while title and content taps both open the thread.
        if(viewId == R.id.author && topics.get(position) != null){
            callback.jumpUserDetailPage(topics.get(position).author);
        }else if((viewId == R.id.content || viewId == R.id.title)
                && topics.get(position) != null){
            callback.jumpTopicDetailPage(topics.get(position).thread.id,
                    ForumUtils.getForumTitleBySlug(topics.get(position).thread.forum.slug,
                            topics.get(position).thread.forum.title));
        }
    }

}
