/*
 * Adapts a list of UploadImageInfo to square grid cells of one fixed side length. Position 0 is
 * always drawn as a camera cell, whatever the list holds at index 0, and each later position shows
 * the image at that list index, with a marker when it is selected. Bitmaps come from an
 * AsyncImageLoader that the adapter creates and owns. closeTasks passes the call on to that
 * loader.
 */
package com.solvilix.community.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvilix.community.R;
import com.solvilix.community.helper.AsyncImageLoader;
import com.solvilix.community.model.UploadImageInfo;

import java.util.List;

public class GridImageAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference and replaced by setData. getCount calls size on it directly, so it must
     * not be null.
     */
    private List<UploadImageInfo> mImageInfoList;
    private LayoutInflater mInflator;
    private AbsListView.LayoutParams mImageViewLayoutParams;
    private AsyncImageLoader mImageLoader;

    public GridImageAdapter(Context context, List<UploadImageInfo> imageInfoList, int sideLength) {
        mContext = context;
        mImageInfoList = imageInfoList;
        mImageLoader = new AsyncImageLoader(context);
        mInflator = LayoutInflater.from(context);
        // Applied to each newly inflated cell's container, which makes every cell sideLength by
        // sideLength pixels.
        mImageViewLayoutParams = new AbsListView.LayoutParams(sideLength, sideLength);
    }

    public void closeTasks() {
        if (mImageLoader != null) {
            mImageLoader.closeTasks();
        }
    }

    public void setData(List<UploadImageInfo> imageInfoList) {
        mImageInfoList = imageInfoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImageInfoList.size();
    }

    @Override
    public Object getItem(int position) {

        return mImageInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflator.inflate(R.layout.community_item_upload_image, null);
            viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.container);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.selected = (ImageView) convertView.findViewById(R.id.selected);
            viewHolder.container.setLayoutParams(mImageViewLayoutParams);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // List element 0 is counted in getCount but never drawn as a photo, because its cell is
        // always the camera.
        if (position == 0) {
            viewHolder.selected.setVisibility(View.GONE);
            // The drawable and scale type are set on every bind because a recycled cell may last
            // have been a photo cell using FIT_XY.
            viewHolder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_camera));
            viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The camera cell is bound in the loader under a fixed key rather than an image uri.
            mImageLoader.bindImageView("camera uri", viewHolder.image);
        } else {
            UploadImageInfo imageInfo = (UploadImageInfo) getItem(position);
            Bitmap bitmap = mImageLoader.loadImage(imageInfo.getUri(), viewHolder.image);
            viewHolder.image.setImageBitmap(bitmap);
            viewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            // Both branches set the marker's visibility, so a recycled cell never keeps a stale
            // selected state.
            if (imageInfo.getSelectedStatus()) {
                viewHolder.selected.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selected.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView image;
        private ImageView selected;
        private RelativeLayout container;
    }

}
