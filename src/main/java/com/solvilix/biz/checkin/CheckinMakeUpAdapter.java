/*
 * Lists days that can still be checked in late, each row with a button that starts a make-up
 * check-in. Rows are recycled through a MakeUpViewHolder stored in the view tag. Binding a row
 * puts its raw checkinDate on the button's tag and registers this adapter as the one click handler
 * for every button. onClick reads the tag back and passes the date to the OnMakeUpClickListener
 * supplied to the constructor.
 */
package com.solvilix.biz.checkin;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solvilix.api.checkin.model.CheckinDetail;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CheckinMakeUpAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;

    private List<CheckinDetail> details;

    private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Shows only month and day, followed by the characters 月 and 日; the year is dropped.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM月dd日", Locale.US);

    /**
     * HTML font tag whose $1 receives each matched number in the title.
     */
    private String highlightTemplate;

    private OnMakeUpClickListener makeUpListener;

    public final class MakeUpViewHolder {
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
        /**
         * 点击立即补打卡
         */
        public Button goButton;
    }

    public CheckinMakeUpAdapter(Context context, OnMakeUpClickListener listener) {
        inflater = LayoutInflater.from(context);
        makeUpListener = listener;
        int color = context.getResources().getColor(R.color.biz_checkin_color_298_green_186_green);
        // The alpha byte is masked off before hex conversion, so the tag gets only the RGB part of
        // the color resource.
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
        // Returns null while no list has been set; otherwise an out-of-range position throws from
        // List.get.
        return details == null ? null : details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MakeUpViewHolder holder;
        if (convertView == null) {
            holder = new MakeUpViewHolder();
            convertView = inflater.inflate(R.layout.biz_checkin_item_checkin_make_up, null);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.infoView = (TextView) convertView.findViewById(R.id.info);
            holder.noteView = (TextView) convertView.findViewById(R.id.note);
            // The button is cached with the text views so that recycled rows can rebind its tag
            // and listener.
            holder.goButton = (Button) convertView.findViewById(R.id.go_checkin);
            convertView.setTag(holder);
        } else {
            holder = (MakeUpViewHolder) convertView.getTag();
        }
        CheckinDetail detail = getDetail(position);
        if (detail.checkinDate != null) {
            holder.dateView.setText(formatDate(detail.checkinDate));
            // 保存点击按钮需要传递的参数
            holder.goButton.setTag(detail.checkinDate);
            // One listener instance serves every row, and the row is identified only by the
            // button's tag. The tag holds the unformatted yyyy-MM-dd date, not the displayed text.
            holder.goButton.setOnClickListener(this);
        }
        // Unlike the history adapter, the title is set on every row with no check of checkinTime.
        holder.infoView.setText(buildTitle(detail.numCheckinDays, detail.info));

        return convertView;
    }

    /**
     * 点击补打卡
     */
    @Override
    public void onClick(View v) {
        // A view without a tag is ignored, and the tag is passed on as a string.
        if (v.getTag() != null) {
            String date = v.getTag().toString();
            // callback, 传递打卡数据到上层
            makeUpListener.onMakeUpClick(date);
        }
    }

    private CharSequence buildTitle(int totalDays, String info) {
        StringBuilder sb = new StringBuilder();
        // Produces 第 N 天打卡/ plus info with each digit run wrapped in the color tag; totalDays 3
        // with info 5 colors both 3 and 5.
        return Html.fromHtml(sb.append("第 ").append(totalDays).append(" 天打卡/")
                .append(info).toString().replaceAll("(\\d+)", highlightTemplate));
    }

    private String formatDate(String date) {
        try {
            // yyyy-MM-dd input is shown as MM月dd日. On any parse failure the exception is logged
            // and the raw string is shown.
            return displayDateFormat.format(isoDateFormat.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Supplied by the adapter's creator; it receives the date string stored on the tapped button.
     */
    public interface OnMakeUpClickListener {
        void onMakeUpClick(String date);
    }

}
