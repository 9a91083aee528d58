/*
 * Lists comments other users left in reply, each row showing a relative time, the commenter's
 * nickname, the article title and the comment rendered from Markdown with clickable links. The
 * Context passed in must implement ReplyedCommentCallBack, because the constructor casts it and
 * uses it as the click target. setReplyedCommentList appends to a list the adapter owns rather
 * than replacing it. Taps on the author, title and content pass only the row position to the
 * callback, which must resolve the comment itself.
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
import com.solvilix.community.model.ReplyedComment;
import com.solvilix.community.utils.MarkdownUtils;
import com.solvilix.util.PrettyDateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class ReplyedCommentListAdapter extends BaseAdapter implements View.OnClickListener {

    public static interface ReplyedCommentCallBack {

        public void jumpToFootPrintComment(int position);

        public void jumpToFootPrintDetail(int position);

        public void jumpToUserProfile(int position);
    }

    private Context mContext;

    /**
     * A per-instance format, unlike the static one in the other adapters.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    /**
     * Never null and owned by the adapter, so getCount needs no null check.
     */
    private List<ReplyedComment> mReplyedCommentList = new ArrayList<ReplyedComment>();

    private ReplyedCommentCallBack mCallBack;

    public ReplyedCommentListAdapter(Context context) {
        mContext = context;
        // A Context that does not implement the interface makes this cast throw
        // ClassCastException.
        mCallBack = (ReplyedCommentCallBack) mContext;
    }

    /**
     * Appends rather than replaces; null is ignored, and passing the same list twice shows its
     * items twice.
     */
    public void setReplyedCommentList(List<ReplyedComment> replyedCommentList) {
        if (replyedCommentList != null)
        {
            mReplyedCommentList.addAll(replyedCommentList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mReplyedCommentList.size();
    }

    @Override
    public ReplyedComment getItem(int position) {
        // Out-of-range positions return null instead of throwing, and getView then skips binding
        // that row.
        return (position >= 0 && position < mReplyedCommentList.size()) ? mReplyedCommentList
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            // Builds an inflater from the context for each new row instead of keeping one.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.community_item_replyed_comment, null);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.author = (TextView) convertView.findViewById(R.id.author);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        if (getItem(position) != null) {
            final ReplyedComment comment = getItem(position);
            holder.date.setText(PrettyDateUtil.prettyDate(comment.time, dateFormat));
            holder.author.setText(comment.user.nickname);
            holder.author.setTag(position);
            holder.author.setOnClickListener(this);
            holder.title.setText(comment.articleTitle);
            holder.title.setTag(position);
            holder.title.setOnClickListener(this);
            holder.content.setLinkTextColor(mContext.getResources().getColor(R.color.common_green));
            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
            // Same text cleanup as for reply bodies: the rendered Markdown with its links, with
            // trailing line breaks and whitespace removed.
            CharSequence html = Html.fromHtml(MarkdownUtils.html(comment.content));
            // Example: content rendering to "Nice\n" comes out as "Nice", while empty content
            // gives "", start 0 and an empty text.
            String replyContent = StringUtils.trimToEmpty(StringUtils.chomp(html.toString()));
            int start = html.toString().indexOf(replyContent);
            holder.content.setText(html.subSequence(start, start + replyContent.length()));
            holder.content.setTag(position);
            holder.content.setOnClickListener(this);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView date;

        public TextView author;

        public TextView title;

        public TextView content;
    }

    @Override
    public void onClick(View v) {
        // A view whose tag is not an Integer, or a missing callback, makes the tap do nothing.
        if (v.getTag() instanceof Integer && mCallBack != null)
        {
            int position = (Integer) v.getTag();
            // The position passed on is the index into mReplyedCommentList at bind time.
            if (v.getId() == R.id.author) {
                mCallBack.jumpToUserProfile(position);
            } else if (v.getId() == R.id.title) {
                mCallBack.jumpToFootPrintDetail(position);
            } else if (v.getId() == R.id.content) {
                mCallBack.jumpToFootPrintComment(position);
            }
        }
    }

}
