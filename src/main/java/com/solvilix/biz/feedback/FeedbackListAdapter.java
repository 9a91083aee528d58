package com.solvilix.biz.feedback;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.common.model.FeedbackInfo;
import com.solvilix.biz.common.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * 个人反馈列表的适配器
 */
public class FeedbackListAdapter extends BaseRecyclerAdapter {

    private LayoutInflater inflater;
    private int currentYear;

    /**
     * The year is read once here, so a list left open past New Year still treats the old year as
     * current.
     */
    public FeedbackListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        currentYear = c.get(Calendar.YEAR);
    }

    public FeedbackViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.biz_feedback_item, parent, false);
        return new FeedbackViewHolder(view);
    }

    /**
     * Each branch sets both typeface and colour because a recycled holder keeps the previous
     * item's styling.
     */
    public void bindFeedbackViewHolder(FeedbackViewHolder holder, int position) {
        FeedbackInfo info = (FeedbackInfo) getItem(position);
        if (info != null) {
            if (info.isRead) {
                holder.contentView.setTypeface(null);
                holder.contentView.setTextColor(ContextCompat.getColor(context, R.color.color_base_text2));
            } else {
                holder.contentView.setTextColor(ContextCompat.getColor(context, R.color.color_base_text1));
                holder.contentView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            // Newlines are removed first so the item shows one run of text. This also lets an
            // image embed that was split across lines be matched, since "." does not cross a
            // newline.
            String content = info.content.replaceAll("\n", "");
            content = content.replaceAll("!\\[.*?\\]\\(https?://.*static.*/[^)]+\\)", "");
            holder.contentView.setText(StringUtils.trim(content));

            holder.timeView.setText(formatTime(info.updatedAt));
        }
    }

    // [yyyy 年] MM 月 dd 日    HH:mm, the year only when it is not the current one
    private String formatTime(String timeString) {
        // A timestamp that cannot be parsed gives an empty time label.
        Calendar c = DateUtils.parseToCalendar(timeString);
        if (c == null) {
            return "";
        } else if (c.get(Calendar.YEAR) == currentYear) {
            return DateUtils.formatIsoDateWithZone(timeString, "MM月dd日    HH:mm");
        } else {
            return DateUtils.formatIsoDateWithZone(timeString, "yyyy年MM月dd日    HH:mm");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFeedbackViewHolder((FeedbackViewHolder) holder, position);
    }

    class FeedbackViewHolder extends BaseViewHolder {

        private TextView contentView;
        private TextView timeView;

        public FeedbackViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.content);
            timeView = (TextView) itemView.findViewById(R.id.last_modify_time);
        }
    }
}
