/*
 * Shows the books in a category as rows with a cover, name, author, difficulty and description.
 * setDetails replaces the rows, but only for non-empty input. getDetail gives bounds-checked
 * access that both getItem and getView use. Covers load through the shared image loader, while the
 * text fields are set directly.
 */
package com.solvilix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.reader.R;
import com.solvilix.reader.model.BookCategoryDetail;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<BookCategoryDetail> details = new ArrayList<BookCategoryDetail>();

    public CategoryDetailAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Null or empty input keeps the current details, so an empty result leaves the previous rows
     * on screen.
     */
    public void setDetails(List<BookCategoryDetail> details) {
        if (details != null && !details.isEmpty()) {
            this.details.clear();
            this.details.addAll(details);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return getDetail(position);
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    public BookCategoryDetail getDetail(int position) {
        if (position >= 0 && position < details.size()) {
            return details.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryDetailHolder holder;
        if (convertView == null) {
            holder = new CategoryDetailHolder();
            convertView = inflater.inflate(R.layout.item_bookcategory_detail, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.book_category_detail_cover);
            holder.nameView = (TextView) convertView.findViewById(R.id.book_category_detail_name_cn);
            holder.authorView = (TextView) convertView.findViewById(R.id.book_category_detail_author);
            holder.gradeInfoView = (TextView) convertView.findViewById(R.id.book_category_detail_grade_info);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.book_category_detail_description_cn);
            convertView.setTag(holder);
        }
        holder = (CategoryDetailHolder) convertView.getTag();
        BookCategoryDetail detail = getDetail(position);
        // A null detail leaves the row's recycled content in place.
        if (getDetail(position) != null) {
            ImageLoader.loadBitmap(context, holder.cover, detail.coverUrl);
            holder.nameView.setText(detail.nameCn);
            // Author and difficulty get fixed labels prefixed to the raw values; a null value
            // would print as the text null.
            holder.authorView.setText("作者：" + detail.author);
            holder.gradeInfoView.setText("难度：" + detail.gradeInfo);
            holder.descriptionView.setText(detail.descriptionCn);
        }
        return convertView;
    }

    private class CategoryDetailHolder {
        public ImageView cover;
        public TextView nameView;
        public TextView authorView;
        public TextView gradeInfoView;
        public TextView descriptionView;
    }
}
