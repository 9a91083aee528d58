/*
 * Renders one conversation's replies as chat bubbles. Replies from participantUsername use the
 * others side of the layout, and all other replies use the me side. Each reply body is converted
 * from text with newlines and Markdown into HTML. Its links are then replaced by ReplyLinkSpan, so
 * a tap goes to profile completion, to a track lookup through TrackService, or to
 * WebUrlDispatcher. A timestamp appears on the first row and on each row at least an hour after
 * the one before it. The activity must be a ShortMessageReplyActivity, because the adapter calls
 * its toast, finish and lifecycle binding.
 */
package com.solvilix.biz.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.api.service.TrackService;
import com.solvilix.biz.common.model.Author;
import com.solvilix.biz.common.model.ShortMessageReply;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.common.util.MarkdownUtils;
import com.solvilix.biz.common.util.WebUrlDispatcher;
import com.solvilix.biz.profile.activity.ProfileActivity;
import com.solvilix.biz.web.SolvilixWebPageActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ShortMessageReplyAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Replies whose user.username equals this value get view type 0; since equals is called on it,
     * it must not be null.
     */
    private String participantUsername;
    private List<ShortMessageReply> replies = new ArrayList<ShortMessageReply>();

    /**
     * isoTimeFormat parses createAt strings, and displayTimeFormat shows them again with a space
     * instead of the literal T.
     */
    private static final SimpleDateFormat isoTimeFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private static final SimpleDateFormat displayTimeFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final Pattern trackUrlPattern = Pattern.compile("(http|https)://www.wordstudy.example/track/");

    /**
     * The constructor casts the given Activity, so passing any other Activity class throws
     * ClassCastException.
     */
    private ShortMessageReplyActivity activity;

    @Override
    public Object getItem(int position) {
        return getReply(position);
    }

    public ShortMessageReplyAdapter(Activity activity, String participantUsername) {
        this.participantUsername = participantUsername;
        this.activity = (ShortMessageReplyActivity) activity;
    }

    /**
     * A null or empty list is ignored, so this method cannot clear the adapter; a non-empty list
     * replaces all replies.
     */
    public void setReplies(List<ShortMessageReply> replies) {
        if (replies == null || replies.isEmpty()) {
            return;
        }
        this.replies.clear();
        this.replies.addAll(replies);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    /**
     * Two view types make the list recycle a row only into a row of the same side, which getView
     * relies on, since it picks containers and child views only when inflating.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ShortMessageReply reply = getReply(position);
        // An out-of-range position has no reply and gets type 1.
        return reply != null && participantUsername.equals(reply.user.username) ? 0 : 1;
    }

    public ShortMessageReply getReply(int position) {
        if (position < 0 || position >= replies.size()) {
            return null;
        }
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShortMessageReply reply = getReply(position);
        int type = getItemViewType(position);
        View view = convertView;
        // The holder's views are chosen once per inflated view from its type; later binds reuse
        // them, and the list only returns convertViews of the same type.
        if (view == null) {
            view = LayoutInflater
                    .from(activity)
                    .inflate(
                    R.layout.biz_item_short_message_reply,
                    parent, false);
            ReplyViewHolder holder = new ReplyViewHolder();
            holder.othersContainer =
                    (LinearLayout) view.findViewById(R.id.container_others);
            holder.meContainer =
                    (LinearLayout) view.findViewById(R.id.container_me);
            // Type 0 shows the others container and type 1 the me container; the matching avatar,
            // content and time views are stored for later binds.
            switch (type) {
                case 0:
                    holder.othersContainer.setVisibility(View.VISIBLE);
                    holder.meContainer.setVisibility(View.GONE);
                    holder.avatar =
                            (ImageView) view.findViewById(R.id.avatar_others);
                    holder.content =
                            (TextView) view.findViewById(R.id.content_others);
                    holder.replyTime =
                            (TextView) view.findViewById(R.id.reply_time_others);
                    break;
                case 1:
                    holder.meContainer.setVisibility(View.VISIBLE);
                    holder.othersContainer.setVisibility(View.GONE);
                    holder.avatar =
                            (ImageView) view.findViewById(R.id.avatar_me);
                    holder.content =
                            (TextView) view.findViewById(R.id.content_me);
                    holder.replyTime =
                            (TextView) view.findViewById(R.id.reply_time_me);
                    break;
                default:
                    break;
            }
            view.setTag(holder);
        }

        ReplyViewHolder holder = (ReplyViewHolder) view.getTag();
        if (reply != null) {
            ImageLoader.loadImage(activity, holder.avatar, reply.user.avatar);
            // The position tag lets the shared onClick find whose profile to open; it is set on
            // every bind because views are recycled.
            holder.avatar.setTag(position);

            holder.avatar.setOnClickListener(this);

            // Newlines become <br> before the Markdown conversion, and any <p> or </p> tags in the
            // result are removed. For example, a body of a, newline, b becomes a<br>b before
            // conversion.
            String html = StringUtils.replace(reply.body, "\n", "<br>");
            html = MarkdownUtils.markdownToHtml(html);
            html = StringUtils.replace(html, "<p>", "");
            html = StringUtils.replace(html, "</p>", "");
            holder.content.setText(Html.fromHtml(html));
            // LinkMovementMethod makes the clickable spans in the TextView react to taps.
            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
            holder.content.setLinkTextColor(
                    activity.getResources().getColor(
                            R.color.color_298_green_186_green
                    )
            );

            Date currentTime = parseDate(reply.createAt);
            // Hidden first because a recycled row may still show an earlier time.
            holder.replyTime.setVisibility(View.GONE);
            if (position == 0) {
                holder.replyTime.setText(formatTime(currentTime, reply.createAt));
                holder.replyTime.setVisibility(View.VISIBLE);
            } else {
                Date prevTime = parseDate(replies.get(position - 1).createAt);
                // Example: a previous reply at 10:00:00 and this one at 10:59:59 differ by
                // 3,599,000 ms, less than 3,600,000, so no time is shown; at 11:00:00 it is shown.
                // An unparseable createAt counts as the current time.
                if (currentTime.getTime() - prevTime.getTime() >= 60 * 60 * 1000) {
                    holder.replyTime.setText(formatTime(currentTime, reply.createAt));
                    holder.replyTime.setVisibility(View.VISIBLE);
                }
            }

            // 使用自定义的URLSpan处理短信中的链接
            CharSequence text = holder.content.getText();
            // Text that is not Spannable is left as it is.
            if (text != null && text instanceof Spannable) {
                int end = text.length();
                Spannable spanText = (Spannable) text;
                URLSpan[] spans = spanText.getSpans(0, end, URLSpan.class);
                if (spans != null && spans.length > 0) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(text);
                    // clearSpans removes every span, including formatting from the HTML, so only
                    // the link spans added below remain.
                    builder.clearSpans();
                    for (URLSpan span : spans) {
                        // Type 1 marks the user's own bubble, where links are drawn in white.
                        boolean isMe = type == 1;
                        ReplyLinkSpan customSpan =
                                new ReplyLinkSpan(span.getURL(), isMe);
                        // SPAN_EXCLUSIVE_INCLUSIVE widens the span if text is inserted at its end,
                        // but not at its start.
                        builder.setSpan(customSpan, spanText.getSpanStart(span),
                                spanText.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    holder.content.setText(builder);
                }
            }
        }

        return view;
    }

    /**
     * Returns the current time when parsing throws, including for a null string, so a bad
     * timestamp is treated as now.
     */
    private Date parseDate(String time) {
        Date dateTime = new Date();
        try {
            dateTime = isoTimeFormat.parse(time);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dateTime;
    }

    /**
     * Falls back to the raw defTime string if formatting throws.
     */
    private String formatTime(Date dateTime, String defTime) {
        String time = defTime;
        try {
            time = displayTimeFormat.format(dateTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return time;
    }

    @Override
    public void onClick(View view) {
        // The tag holds the position set in getView; the range check skips a tag that no longer
        // fits the current replies.
        int position = (Integer) view.getTag();
        if (replies != null && position >= 0 && position < replies.size()) {
            Author author = replies.get(position).user;
            Intent intent = ProfileActivity.newIntent(activity, author.id + "");
            activity.startActivity(intent);
        }
    }

    private class ReplyViewHolder {

        LinearLayout othersContainer;
        LinearLayout meContainer;
        ImageView avatar;
        TextView content;
        TextView replyTime;
    }

    private class ReplyLinkSpan extends ClickableSpan {

        private String url;
        private boolean isMe;
        /**
         * Links starting with this prefix are handled as a request to complete the account, not as
         * web links.
         */
        private String socialChangeUrl = "http://www.wordstudy.example/social/change/";

        public ReplyLinkSpan(String url, boolean isMe) {
            this.url = url;
            this.isMe = isMe;
        }

        /**
         * Always underlined; links use the TextView's link colour in the participant's bubbles and
         * white in the user's own.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
            if (!isMe) {
                ds.setColor(ds.linkColor);
            } else {
                ds.setColor(Color.WHITE);
            }
        }

        @Override
        public void onClick(View widget) {
            if (StringUtils.startsWith(url, socialChangeUrl)) {
                // If the stored user still needs the change, the web settings page opens and the
                // reply screen finishes; otherwise a toast says the account is already complete.
                if (UserPreferences.getUser(activity).changeNeeded) {
                    Intent intent = SolvilixWebPageActivity.createIntent(
                            activity,
                            "https://www.wordstudy.example/web/mobile/account/settings/profile");
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    activity.toast("你已完善过账号");
                }
            } else if (trackUrlPattern.matcher(url).find()) {
                sendTrack(url);
            } else {
                WebUrlDispatcher.dispatch(activity, url);
            }
        }
    }

    /**
     * Resolves a track URL on the server and dispatches the returned string as the URL to open.
     * The request is bound to the reply activity's DESTROY, and errors are left to SBRespHandler's
     * default handling.
     */
    private void sendTrack(String url) {
        TrackService.getInstance(activity).track(url)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(activity.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<String>() {
                    @Override
                    public void onSuccess(String s) {
                        onTrackResult(s);
                    }

                    public void onTrackResult(String result) {
                        WebUrlDispatcher.dispatch(activity, result);
                    }
                });
    }

}
