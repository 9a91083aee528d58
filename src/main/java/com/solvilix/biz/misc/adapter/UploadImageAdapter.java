/*
 * An adapter for an image grid used to pick uploads. Position 0 always draws a camera tile
 * whatever entry sits at index 0, and the other positions show their UploadImageInfo's picture
 * through ImageLoader, with a marker when it is selected. The count is the list size, so the
 * list's first entry takes the camera slot. Row views are reused through a ViewHolder.
 */
package com.solvilix.biz.misc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solvilix.R;
import com.solvilix.biz.common.model.UploadImageInfo;
import com.solvilix.biz.misc.widget.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UploadImageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ImageLoader loader;
    private List<UploadImageInfo> images = new ArrayList<>();

    public UploadImageAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.loader = new ImageLoader(context);
    }

    /**
     * Cancels the loader's pending image loads, and does nothing if the loader is missing.
     */
    public void clearCache() {
        if (loader != null) {
            loader.cancelAll();
        }
    }

    public void setImages(List<UploadImageInfo> images) {
        // A null or empty list is ignored. The old images stay, so this method cannot clear the
        // grid.
        if (images != null && !images.isEmpty()) {
            this.images.clear();
            this.images.addAll(images);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < images.size()) {
            return images.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its two image views are cached in a holder. Reused rows take
        // the holder from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.biz_item_upload_image, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.selectedView = (ImageView) convertView.findViewById(R.id.selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(position == 0) {
            // The camera tile has no marker and uses its icon centered inside, replacing whatever
            // a reused row showed before.
            holder.selectedView.setVisibility(View.GONE);
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.biz_icon_camera));
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            loader.bind("camera uri", holder.imageView);
        } else {
            final UploadImageInfo imageInfo = (UploadImageInfo) getItem(position);
            // The loader's return value is set at once. The loader also receives the view, so it
            // can fill it later.
            Bitmap bitmap = loader.load(imageInfo.getUri(), holder.imageView);
            holder.imageView.setImageBitmap(bitmap);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Both branches set the marker, because a reused row may still show the marker from an
            // earlier position.
            if(imageInfo.isSelected()){
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Holds a row's picture view and selection marker so getView avoids findViewById on reused
     * rows.
     */
    private class ViewHolder {
        private ImageView imageView;
        private ImageView selectedView;
    }
}
