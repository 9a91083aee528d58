/*
 * Fills a list of past check-in days, one CheckinDetail per row. setDetails swaps the backing list
 * and asks the view to redraw. getView reuses row views through a HistoryViewHolder kept in the
 * view tag and reformats the date. It shows the title and note only for days that were checked in
 * or made up. Numbers in the title are colored by an HTML font tag that the constructor builds
 * once.
 */
package com.solvilix.biz.checkin;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvilix.api.checkin.model.CheckinDetail;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CheckinHistoryAdapter extends BaseAdapter {

    /**
     * Stays null until setDetails is called; getCount then reports 0 rows.
     */
    private List<CheckinDetail> details;
    private LayoutInflater inflater;
    //yyyy-MM-dd
    private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    //yyyy/MM/dd
    private SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

    /**
     * HTML replacement applied to each digit run, where $1 is the matched number.
     */
    private String highlightTemplate;

    public final class HistoryViewHolder {
        /**
         * 打卡日期
         */
        public TextView dateView;
        /**
         * 打卡信息
         */
        public TextView infoView;
        /**
         * 打卡留言
         */
        public TextView noteView;
    }

    public CheckinHistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        int color = context.getResources().getColor(R.color.biz_checkin_color_298_green_186_green);
        // Masking with 0xFFFFFF drops the alpha byte so only RGB goes into the hex string; for
        // example 0xFF2AB04C becomes 2ab04c.
        highlightTemplate = "<font color=\"#" + Integer.
                toHexString(color & 0xFFFFFF) + "\">$1</font>";
    }

    public void setDetails(List<CheckinDetail> details) {
        this.details = details;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details == null ? 0 : details.size();
    }

    @Override
    public Object getItem(int position) {
        return getDetail(position);
    }

    public CheckinDetail getDetail(int position) {
        // Returns null while no list is set; a position outside the list throws
        // IndexOutOfBoundsException from List.get.
        return details == null ? null : details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder;
        // A null convertView means a new row: inflate it and cache its three TextViews in the tag
        // so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new HistoryViewHolder();
            convertView = inflater.inflate(R.layout.biz_checkin_item_checkin, null);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.infoView = (TextView) convertView.findViewById(R.id.info);
            holder.noteView = (TextView) convertView.findViewById(R.id.note);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        CheckinDetail detail = getDetail(position);
        if (detail.checkinDate != null) {
            holder.dateView.setText(formatDate(detail.checkinDate));
        }

        // A row counts as checked in when checkinTime is non-null and non-empty, or when it is
        // flagged as a make-up.
        if ((detail.checkinTime != null && !detail.checkinTime.equals(""))
                || detail.isCheckinMakeup) {
            //已打卡或补打卡
            holder.infoView.setVisibility(View.VISIBLE);
            holder.infoView.setText(buildTitle(detail.numCheckinDays, detail.info));
            // A note made only of whitespace counts as absent and hides the note view.
            if (detail.note != null && detail.note.trim().length() > 0) {
                holder.noteView.setText(detail.note);
                holder.noteView.setVisibility(View.VISIBLE);
            } else {
                holder.noteView.setVisibility(View.GONE);
            }
        } else {
            //未打卡
            holder.noteView.setVisibility(View.GONE);
            holder.infoView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private CharSequence buildTitle(int totalDays, String info) {
        StringBuilder sb = new StringBuilder();
        // Builds 第 N 天打卡/ followed by info, then wraps every digit run in the color tag, including
        // digits inside info; totalDays 12 with info 30 colors both 12 and 30.
        return Html.fromHtml(sb.append("第 ").append(totalDays).append(" 天打卡/")
                .append(info).toString().replaceAll("(\\d+)", highlightTemplate));
    }

    private String formatDate(String date) {
        try {
            // Turns yyyy-MM-dd into yyyy/MM/dd. On any parse failure the exception is logged and
            // the input string is returned unchanged.
            return slashDateFormat.format(isoDateFormat.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

}
