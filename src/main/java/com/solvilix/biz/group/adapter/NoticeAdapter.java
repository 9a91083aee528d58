/*
 * Lists group notices as content text plus a date label built from each notice's createAt string.
 * addNotices appends notices of any GroupNotice subtype and redraws. getView reads each notice
 * through getItem and hands createAt with DATE_FORMAT to TimeAgoUtils for the label.
 */
package com.solvilix.biz.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.model.GroupNotice;
import com.solvilix.biz.common.util.TimeAgoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 组公告/通知信息适配器
 */
public class NoticeAdapter extends BaseAdapter {

    private List<GroupNotice> notices = new ArrayList<>();

    private LayoutInflater inflater;

    /**
     * Parse pattern for createAt strings, shared by every adapter instance; the US locale keeps
     * parsing independent of the device language.
     */
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    public NoticeAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Accepts lists of subtypes; null is ignored, and items are appended, never replaced.
     */
    public void addNotices(List<? extends GroupNotice> notices) {
        if (notices != null) {
            this.notices.addAll(notices);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.notices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null past the end, which getView checks before binding.
        return position < this.notices.size() ? this.notices.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.biz_item_group_notice, null);

            ViewHolder holder = new ViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.date = (TextView) convertView.findViewById(R.id.date);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        GroupNotice notice = (GroupNotice) getItem(position);
        if (notice != null) {
            holder.content.setText(notice.content);
            // TimeAgoUtils receives the raw createAt string together with DATE_FORMAT, so a change
            // to the server's timestamp layout must be matched in that pattern.
            holder.date.setText(TimeAgoUtils.formatTimeAgoFromString(notice.createAt, DATE_FORMAT));
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView content;
        public TextView date;
    }
}
