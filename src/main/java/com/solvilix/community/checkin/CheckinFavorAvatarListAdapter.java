/*
 * Adapter that draws each favor row: avatar, nickname, a date turned from year-month-day into a
 * month and day label, and a dashed separator that is hidden on the last row. It keeps its own
 * list, which setFavorList replaces in full and then refreshes the view.
 */
package com.solvilix.community.checkin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.community.R;
import com.solvilix.community.model.CheckinFavors;
import com.solvilix.util.Misc;
import com.solvilix.widget.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CheckinFavorAvatarListAdapter extends BaseAdapter {
    private List<CheckinFavors.Favor> mFavorList = new ArrayList<CheckinFavors.Favor>();
    private LayoutInflater mInflater;
    /**
     * Parses favor.date; Locale.US keeps digit parsing independent of the device locale.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public CheckinFavorAvatarListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mFavorList != null ? mFavorList.size() : 0;
    }

    @Override
    public CheckinFavors.Favor getItem(int position) {
        return mFavorList != null ? mFavorList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return mFavorList != null ? position : -1;
    }

    /**
     * A null list is ignored. Otherwise the contents are copied, so later changes to the caller's
     * list show up only on the next call.
     */
    public void setFavorList(List<CheckinFavors.Favor> list) {
        if (list != null) {
            mFavorList.clear();
            mFavorList.addAll(list);
            notifyDataSetChanged();
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.community_item_favor_avatar_list, null);
            // Applied only when a row is first inflated; recycled rows keep the setting.
            Misc.disableHardwareAcceleration(convertView.findViewById(R.id.dashed_line));
            viewHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            viewHolder.dashLine = (ImageView) convertView.findViewById(R.id.dashed_line);
            convertView.setTag(viewHolder);
        }

        // Read back for both freshly inflated and recycled views.
        viewHolder = (ViewHolder) convertView.getTag();
        if (getItem(position) != null) {
            CheckinFavors.Favor favor = getItem(position);
            viewHolder.avatar.setImageUrl(favor.user.avatar);
            viewHolder.date.setText(formatDate(favor.date));
            viewHolder.nickname.setText(favor.user.nickname);
            // Only the last row hides its separator. Other rows must set VISIBLE again, because a
            // recycled view may last have been drawn as the last row.
            if (position == (mFavorList.size() - 1)){
                viewHolder.dashLine.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.dashLine.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1: a month index of 2 with day 7 yields "3月7日",
     * without zero padding. A parse failure or a null input returns an empty string.
     */
    private String formatDate(String oriDateStr) {
        String dateStr = "";
        try {
            Date date = mDateFormat.parse(oriDateStr);
            if (date != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);
                dateStr = month + "月" + day + "日";
            }
        } catch (Exception e) {
        }

        return dateStr;
    }

    private class ViewHolder {
        RoundImageView avatar;
        TextView date;
        TextView nickname;
        ImageView dashLine;
    }
}
