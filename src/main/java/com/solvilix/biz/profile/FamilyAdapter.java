/*
 * Feeds a list of family entries into a list view, one row per entry with an icon loaded from a
 * URL, a title and a description. setData copies the caller's list into a private one and signals
 * a refresh. getView reuses recycled rows through a ViewHolder kept in each row's tag, so the
 * three child lookups run only when a row is first inflated.
 */
package com.solvilix.biz.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.profile.view.ISolvilixFamilyView;

import java.util.ArrayList;
import java.util.List;

public class FamilyAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty rather than null, so getCount returns 0 before any setData call.
     */
    private List<ISolvilixFamilyView.FamilyData> families = new ArrayList<>();
    private LayoutInflater inflater;

    public FamilyAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<ISolvilixFamilyView.FamilyData> list) {
        // A null list is ignored and the current rows stay, while an empty list clears them.
        if (list != null) {
            families.clear();
            families.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return families.size();
    }

    @Override
    public Object getItem(int i) {
        // A position past the end yields null instead of throwing.
        return i < families.size() ? families.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.biz_item_family, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) view.findViewById(R.id.text_icon);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.img_icon);
            viewHolder.descriptionView = (TextView) view.findViewById(R.id.text_description);
            view.setTag(viewHolder);
        }
        // The holder is read back from the tag on both paths, so a fresh row and a recycled row
        // are bound the same way.
        viewHolder = (ViewHolder) view.getTag();
        ImageLoader.loadBitmap(context, viewHolder.iconView, families.get(i).imageUrl);
        viewHolder.titleView.setText(families.get(i).title);
        viewHolder.descriptionView.setText(families.get(i).description);
        return view;
    }

    private class ViewHolder {
        TextView titleView;
        ImageView iconView;
        TextView descriptionView;
    }
}
