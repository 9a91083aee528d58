/*
 * Pages through recommended groups in a ViewPager, each page showing a promotion background, an
 * emblem avatar and the group name; tapping a page hands the group id to GroupRouteController.
 * setData replaces the group list and builds a matching ImageBackground entry for each group. The
 * pager always reports four pages, and the private getters return empty strings for pages past the
 * end of the list. instantiateItem always builds a fresh page through getView with no view to
 * reuse, and the page view itself serves as the pager's key object.
 */
package com.solvilix.community.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.community.R;
import com.solvilix.community.activity.CommunityBaseActivity;
import com.solvilix.community.helper.GroupRouteController;
import com.solvilix.community.model.Group;
import com.solvilix.community.view.BlurSmartImageView;
import com.solvilix.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendImageAdapter extends PagerAdapter {

    private List<Group> mList = new ArrayList<Group>();
    /**
     * Kept index-aligned with mList, because setData adds one entry per group.
     */
    private List<ImageBackground> mImageBackgrounds = new ArrayList<ImageBackground>();
    private LayoutInflater mLayoutInflater;

    private boolean mIsInfiniteLoop;
    private ViewHolder mViewHolder;
    /**
     * Holds the last position passed to getView.
     */
    private int mPos;
    private CommunityBaseActivity mActivity;

    public RecommendImageAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mIsInfiniteLoop = false;
        mActivity = (CommunityBaseActivity)context;
    }

    /**
     * The list must not be null, since the for-each loop would throw NullPointerException on it.
     */
    public void setData(List<Group> list) {
        mList.clear();
        mImageBackgrounds.clear();
        for (Group g : list)
        {
            mImageBackgrounds.add(new ImageBackground());
        }
        mList.addAll(list);
        // An empty list switches the loop flag off, while a non-empty one leaves it as it was set.
        if (mList.isEmpty())
            mIsInfiniteLoop = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Fixed at four whatever the list size: with two groups, pages 2 and 3 get empty image
        // URLs and an empty name, and they ignore taps.
        return 4;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public RecommendImageAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.mIsInfiniteLoop = isInfiniteLoop;
        return this;
    }

    public boolean isInfiniteLoop() {
        return mIsInfiniteLoop;
    }

    private String getBackground(int pos) {
        // Example: with three groups, pos 3 gives "" instead of an IndexOutOfBoundsException.
        return pos >= mList.size() ? "" : mList.get(pos).promotionPicUrl;
    }

    private String getName(int pos) {
        return pos >= mList.size() ? "" : mList.get(pos).name;
    }

    private String getAvatar(int pos) {
        return pos >= mList.size() ? "" : mList.get(pos).emblemUrl;
    }

    public View getView(final int position, View convertView, ViewGroup container) {
        mPos = position;
        if (convertView == null)
        {
            mViewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.community_item_recommend, container, false);
            mViewHolder.mIvBackground = (BlurSmartImageView)convertView.findViewById(R.id.background);
            mViewHolder.mIvAvatar = (RoundImageView)convertView.findViewById(R.id.avatar);
            mViewHolder.mTvName = (TextView)convertView.findViewById(R.id.name);
            convertView.setTag(mViewHolder);
            // The listener captures this page's final position; since instantiateItem never passes
            // a view in, each page gets its own listener.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position >= mList.size())
                        return;
                    Group group = mList.get(position);
                    GroupRouteController.route(mActivity, group.id);
                }
            });
        }
        mViewHolder = (ViewHolder)convertView.getTag();
        mViewHolder.mIvBackground.setImageUrl(getBackground(position));
        mViewHolder.mIvAvatar.setImageUrl(getAvatar(position));
        mViewHolder.mTvName.setText(getName(position));
        return convertView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position, null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because instantiateItem returns the view itself as the key.
        return view == o;
    }

    private static class ViewHolder
    {
        BlurSmartImageView mIvBackground;

        RoundImageView mIvAvatar;

        TextView mTvName;
    }

    private class ImageBackground
    {
        boolean mIsBlured = false;

        Bitmap mBluredBackground = null;
    }
}
