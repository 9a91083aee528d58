/*
 * Binds check-in comments to rows that show avatar, author, date and text, prefixing the text with
 * a coloured @nickname when the recipient is not the check-in's user. Rows are recycled through
 * ViewHolder. The avatar, author and reply views carry their row position as a tag, and onClick
 * reads that tag back to call the callback's onReply or onGoProfile. setData replaces the whole
 * list and redraws.
 */
package com.solvilix.community.checkin;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.solvilix.community.R;
import com.solvilix.community.model.CheckinComments;
import com.solvilix.util.Misc;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CheckinCommentAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater mInflater;
    private CheckinCommentItemCallback mCallback;
    private List<CheckinComments.Comment> mCommentList;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);

    public CheckinCommentAdapter(Context context, CheckinCommentItemCallback callback) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mCallback = callback;
    }

    public void setData(List<CheckinComments.Comment> commentList){
        mCommentList = commentList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setData.
        return mCommentList == null ? 0 : mCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentList == null ? null : mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.community_item_checkin_comment, null);
            Misc.disableHardwareAcceleration(convertView.findViewById(R.id.img_dashed_line));
            viewHolder.comment = (TextView) convertView
                    .findViewById(R.id.comment);
            viewHolder.avatar = (SmartImageView) convertView.findViewById(R.id.avatar);
            // Listeners are attached once per inflated row; the position tags set here are
            // rewritten on every bind below.
            viewHolder.avatar.setTag(Integer.valueOf(position));
            viewHolder.avatar.setOnClickListener(this);
            viewHolder.author = (TextView) convertView.findViewById(R.id.author);
            viewHolder.author.setTag(Integer.valueOf(position));
            viewHolder.author.setOnClickListener(this);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.imgReply = (ImageView) convertView.findViewById(R.id.img_reply);
            viewHolder.imgReply.setTag(Integer.valueOf(position));
            viewHolder.imgReply.setOnClickListener(this);
            convertView.setTag(viewHolder);
        }
        if (mCommentList != null && mCommentList.size() > 0) {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // recycled rows must report their current position
            viewHolder.avatar.setTag(Integer.valueOf(position));
            viewHolder.author.setTag(Integer.valueOf(position));
            viewHolder.imgReply.setTag(Integer.valueOf(position));
            // The check-in user's id is compared with the recipient's id, so a reply to another
            // commenter reads "@nick: text" with the "@nick" part in green.
            if(mCommentList.get(position).checkinUserId !=  mCommentList.get(position).recipient.id)
            {
                String strName = "@" + mCommentList.get(position).recipient.nickname;
                SpannableString spannableString = new SpannableString(strName +
                        ": " + mCommentList.get(position).comment);
                // The span runs from 0 to strName.length(), covering only the @ and the nickname,
                // not the colon or the comment text.
                spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_green)), 0, strName.length(), 0);
                viewHolder.comment.setText(spannableString);
            }else{
                viewHolder.comment.setText(mCommentList.get(position).comment);
            }
            viewHolder.avatar.setImageUrl(mCommentList.get(position).user.avatar);
            viewHolder.author.setText(mCommentList.get(position).user.nickname);
            viewHolder.date.setText(formatDate(mCommentList.get(position).date));
        }

        return convertView;
    }

	/**
	 * Turns a yyyy-MM-dd string into month and day numbers followed by the month and day
	 * characters, so a string ending in -05-07 gives 5 and 7. Any parse failure returns an empty
	 * string.
	 */
	private String formatDate(String oriDateStr){
		String dateStr = "";
		try {
            Date rawDate = mDateFormat.parse(oriDateStr);
            if(rawDate != null){
                Calendar cal = Calendar.getInstance();
                cal.setTime(rawDate);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);
                dateStr = month + "月" + day +"日";
            }
		} catch (Exception e) {
			//ignore...
		}
		return dateStr;
	}

    @Override
    public void onClick(View v) {
        // Both checks run, and a view matching neither does nothing; the tag is the position
        // written during the latest getView.
        if(v.getId() == R.id.img_reply) {
            int index = (Integer) v.getTag();
            mCallback.onReply(index);
        }
        if(v.getId() == R.id.author || v.getId() == R.id.avatar) {
            int index = (Integer) v.getTag();
            mCallback.onGoProfile(index);
        }

    }

    /**
     * The index passed is an adapter position into the list last given to setData.
     */
    public interface CheckinCommentItemCallback {
        void onReply(int index);
        void onGoProfile(int index);
    }


    public class ViewHolder {
        public TextView comment;
        public SmartImageView avatar;
        public TextView author;
        public TextView date;
        public ImageView imgReply;
        public TextView topicReplys;
    }
}
