/*
 * Adapter for check-in history rows. Each row shows the date as a zero-padded month and day, an
 * info line with its numbers highlighted, an optional note, and like or comment counts. The type
 * given at construction decides which of those counts may appear. setCheckinList stores the
 * caller's list by reference and refreshes the view.
 */
package com.solvilix.community.checkin;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvilix.community.R;
import com.solvilix.community.model.CheckinList;
import com.solvilix.util.Misc;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CheckinItemAdapter extends BaseAdapter {
	private List<CheckinList> checkinList;
	private SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/**
	 * Unlike the favor adapter, MM and dd pad with zeros, giving labels such as "03月07日".
	 */
	private SimpleDateFormat output = new SimpleDateFormat("MM月dd日", Locale.US);
    private LayoutInflater inflater;
    /**
     * Selects the count shown: 3 shows comment counts, 2 shows favorite counts, and any other
     * value shows neither.
     */
    private int type;
    private String infoReplacement;

	public CheckinItemAdapter(Context context, int type) {
		inflater = LayoutInflater.from(context);
        this.type = type;
        int color = context.getResources().getColor(R.color.common_green);
        // Masking with 0xffffff drops the alpha byte, so 0xFF33AA55 becomes "33aa55". $1 is the
        // regex group that buildInfo wraps in this font tag.
        infoReplacement = "<font color=\"#" + Integer.toHexString(0xffffff & color) + "\">$1</font>";
	}

	public void setCheckinList(List<CheckinList> list) {
		// Stored by reference, not copied: changes to the caller's list appear at the next
		// refresh.
		checkinList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return checkinList == null ? 0 : checkinList.size();
	}

	@Override
	public CheckinList getItem(int position) {
		return checkinList == null ? null : checkinList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DataViewHolder dataHolder;
		if (convertView == null) {
			dataHolder = new DataViewHolder();
			convertView = inflater.inflate(R.layout.community_item_checkin, null);
            Misc.disableHardwareAcceleration(convertView.findViewById(R.id.dashed_line));
            dataHolder.date = (TextView) convertView.findViewById(R.id.date);
			dataHolder.info = (TextView) convertView.findViewById(R.id.info);
			dataHolder.note = (TextView) convertView.findViewById(R.id.note);
            dataHolder.like = (TextView) convertView.findViewById(R.id.like);
            dataHolder.comment = (TextView) convertView.findViewById(R.id.comment);
			convertView.setTag(dataHolder);
		}
        dataHolder = (DataViewHolder) convertView.getTag();
        // Records the current position on the like and comment views; this is redone on every
        // bind, so recycled rows carry the right position.
        dataHolder.like.setTag(position);
        dataHolder.comment.setTag(position);
        CheckinList checkin = getItem(position);
        // Both counts are hidden first and then shown only for the matching type, so a recycled
        // row never keeps an earlier row's visibility.
        dataHolder.comment.setVisibility(View.GONE);
        if(checkin.commentNum > 0){
            dataHolder.comment.setText(checkin.commentNum + "");
        }else{
            dataHolder.comment.setText("");
        }
        dataHolder.like.setVisibility(View.GONE);
        if(checkin.favoriteNum > 0){
            dataHolder.like.setText(checkin.favoriteNum + "");
        }else{
            dataHolder.like.setText("");
        }
        if(type == 3){
            if(checkin.commentNum > 0){
                dataHolder.comment.setVisibility(View.VISIBLE);
            }
        }else if(type == 2){
            if(checkin.favoriteNum > 0){
                dataHolder.like.setVisibility(View.VISIBLE);
            }
        }

		if (checkin.checkinDate != null) {
			dataHolder.date.setText(formatDate(checkin.checkinDate));
		}
		// A row with no check-in time that is not a makeup check-in hides both the info and note
		// lines; a makeup check-in shows them even without a time.
		if ((checkin.checkinTime == null || checkin.checkinTime.equals("")) &&
                !checkin.isCheckinMakeup) {
			dataHolder.note.setVisibility(View.GONE);
			dataHolder.info.setVisibility(View.GONE);
		} else {
            dataHolder.info.setVisibility(View.VISIBLE);
            dataHolder.info.setText(buildInfo(checkin.numCheckinDays, checkin.info));
            // Notes that are empty or only whitespace stay hidden.
            if(checkin.note != null && checkin.note.trim().length() > 0){
                dataHolder.note.setText(checkin.note);
                dataHolder.note.setVisibility(View.VISIBLE);
            }else{
                dataHolder.note.setVisibility(View.GONE);
            }
		}
		return convertView;
	}

    // Highlights every number in the info text with the theme color
    private CharSequence buildInfo(int checkDay, String info){
        // With checkDay 12 the text begins "第12天打卡/", and replaceAll wraps "12", along with any
        // digits in info, in the theme-colored font tag.
        String text = "第" + checkDay + "天打卡/" + info;
        return Html.fromHtml(text.replaceAll("(\\d+)", infoReplacement));
    }

	private String formatDate(String date) {
		try {
			// On a parse failure the stack trace is printed and the original string is returned
			// unchanged.
			date = output.format(input.parse(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

    public final class DataViewHolder {
		public TextView date;
		public TextView info;
		public TextView note;
        public TextView like;
        public TextView comment;
		public int checkinId;
	}

}
