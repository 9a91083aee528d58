/*
 * Binds rows for check-in days that can be made up, each with a formatted date, an info line and a
 * make-up button. The button's tag holds the row's raw date string, and a click passes it to the
 * Callback supplied at construction. The info line colors numbers green by wrapping each run of
 * digits in an HTML font tag before Html.fromHtml renders it.
 */
package com.solvilix.community.checkin;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solvilix.community.R;
import com.solvilix.community.model.CheckinList;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CheckinMakeUpAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Parses the date as yyyy-MM-dd, and the output format rewrites it as month and day with
     * Chinese unit characters (MM月dd日).
     */
    private SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd",
            Locale.US);
    private SimpleDateFormat output = new SimpleDateFormat("MM月dd日",
            Locale.US);

    private List<CheckinList> mCheckinList;
    private LayoutInflater mInflater;
    private String mInfoReplacement;

    private Callback mCallback;

    public CheckinMakeUpAdapter(Context context, Callback callback) {
        mInflater = LayoutInflater.from(context);
        mCallback = callback;
        int color = context.getResources().getColor(R.color.common_green);
        // Masking with 0x00FFFFFF drops the alpha byte, so only RGB goes into the hex color, and
        // $1 is the regex group for the matched digits. For example, a color of 0xFF33AA55 gives
        // #33aa55.
        mInfoReplacement = "<font color=\"#" + Integer.toHexString(0x00FFFFFF & color) + "\">$1</font>";
    }

    public void setCheckinList(List<CheckinList> checkinList) {
        mCheckinList = checkinList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An unset list counts as empty, so the adapter can be attached before data arrives.
        return mCheckinList == null ? 0 : mCheckinList.size();
    }

    @Override
    public CheckinList getItem(int position) {
        return mCheckinList == null ? null : mCheckinList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataViewHolder dataHolder = null;

        // New rows are inflated and their views cached in a holder; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            dataHolder = new DataViewHolder();
            convertView = mInflater.inflate(R.layout.community_item_checkin_make_up, null);

            dataHolder.date = (TextView) convertView.findViewById(R.id.date);
            dataHolder.info = (TextView) convertView.findViewById(R.id.info);
            dataHolder.note = (TextView) convertView.findViewById(R.id.note);
            dataHolder.btnCheckinMakeUp = (Button)convertView.findViewById(R.id.go_checkin);

            convertView.setTag(dataHolder);
        }

        dataHolder = (DataViewHolder) convertView.getTag();
        CheckinList checkin = getItem(position);

        // When a row has no date, its date text and button are left unbound.
        if (checkin.checkinDate != null) {
            dataHolder.date.setText(formatDate(checkin.checkinDate));
            dataHolder.btnCheckinMakeUp.setTag(checkin.checkinDate);
            dataHolder.btnCheckinMakeUp.setOnClickListener(this);
        }
        dataHolder.info.setText(buildInfo(checkin.numCheckinDays, checkin.info));

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the raw date string, not the formatted one, so the callback receives the date
        // in the server's format.
        if (v.getTag() != null) {
            String date = v.getTag().toString();
            mCallback.checkinMakeup(date);
        }
    }

    public interface Callback {
        void checkinMakeup(String date);
    }

    public final class DataViewHolder {
        public TextView date;
        public int checkinId;
        public TextView info;
        public TextView note;
        public Button btnCheckinMakeUp;
    }

    private CharSequence buildInfo(int checkDay, String info) {
        // For example, day 3 with info "done 2" becomes 第3天打卡/done 2, and both the 3 and the 2 are
        // wrapped in the green font tag.
        String text = "第" + checkDay + "天打卡/" + info;
        return Html.fromHtml(text.replaceAll("(\\d+)", mInfoReplacement));
    }

    private String formatDate(String date) {
        try {
            // If parsing fails, the stack trace is printed and the input string is returned
            // unchanged.
            date = output.format(input.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }
}
