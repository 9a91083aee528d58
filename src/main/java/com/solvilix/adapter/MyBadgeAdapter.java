/*
 * Lists the user's badges in rows of image and title. Badges not yet received show a claim button,
 * and a tap on it passes the row position to the callback. setBadges replaces the whole list and
 * refreshes the view, so the callback can look the badge up again with getItem.
 */
package com.solvilix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.model.MyBadge;
import com.solvilix.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's badges: received ones show as they are, unclaimed ones get a claim button that calls
 * back achieve with the row position.
 */
public class MyBadgeAdapter extends BaseAdapter {

    public interface Callback {
        void achieve(int pos);
    }

    private final LayoutInflater mInflater;
    private final Callback mCallback;
    /**
     * The adapter's own list; setBadges copies the entries into it instead of keeping the caller's
     * list.
     */
    private final List<MyBadge> mBadges = new ArrayList<MyBadge>();

    public MyBadgeAdapter(Context context, Callback callback) {
        mInflater = LayoutInflater.from(context);
        mCallback = callback;
    }

    public void setBadges(List<MyBadge> badges) {
        mBadges.clear();
        // Null is treated as an empty list.
        if (badges != null) {
            mBadges.addAll(badges);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBadges.size();
    }

    @Override
    public MyBadge getItem(int position) {
        return mBadges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is the badge's own id, not its position.
        return mBadges.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field, the button's visibility included, is set again on
        // each call and nothing from a previous badge stays shown.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_my_badge, parent, false);
        }
        MyBadge badge = getItem(position);
        ((RoundImageView) convertView.findViewById(R.id.badge_img)).setImageUrl(badge.img);
        ((TextView) convertView.findViewById(R.id.badge_title)).setText(badge.title);
        Button achieve = (Button) convertView.findViewById(R.id.badge_achieve);
        achieve.setVisibility(badge.isReceived ? View.GONE : View.VISIBLE);
        // A new listener on each bind captures this call's position, so a recycled button reports
        // the row it now shows.
        achieve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.achieve(position);
            }
        });
        return convertView;
    }
}
