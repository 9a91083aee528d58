/*
 * Lists category names as tag-like text items, using one of two colour schemes fixed at
 * construction by the style value. setItems replaces the names. getView binds each name and
 * applies the scheme, keeping a holder in the view's tag.
 */
package com.solvilix.reader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvilix.reader.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private List<String> items = new ArrayList<String>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * A value of 1 selects the green tag look; any other value selects the blue grade look.
     */
    private int style;

    public CategoryAdapter(Context context, int style) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.style = style;
    }

    /**
     * Null keeps the current items, while an empty list clears them.
     */
    public void setItems(List<String> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        if (convertView == null) {
            holder = new CategoryHolder();
            convertView = inflater.inflate(R.layout.item_book_category, null);
            holder.title = (TextView) convertView.findViewById(R.id.item_category_title);
            convertView.setTag(holder);
        }
        holder = (CategoryHolder) convertView.getTag();
        // A null entry or an out-of-range position skips binding, so the row keeps whatever it
        // showed before.
        if (getItem(position) != null) {
            holder.title.setText(items.get(position));
            if (style == 1) {
                int color = context.getResources().getColor(R.color.color_298_green);
                Drawable selector = context.getResources().getDrawable(R.drawable.selector_category_tag);
                holder.title.setTextColor(color);
                holder.title.setBackgroundDrawable(selector);
            } else {
                int color = context.getResources().getColor(R.color.color_48d_blue);
                Drawable selector = context.getResources().getDrawable(R.drawable.selector_category_grade);
                holder.title.setBackgroundDrawable(selector);
                holder.title.setTextColor(color);
            }
        }
        return convertView;
    }

    private class CategoryHolder {
        public TextView title;
    }
}
