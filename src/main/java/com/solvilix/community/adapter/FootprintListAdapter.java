/*
 * Adapts a list of footprint articles to rows that show each article's title, summary, like count
 * and comment count. setData copies the given articles into the adapter's own list, so later
 * changes to the caller's list are not seen until setData is called again. Rows are reused through
 * a tagged ViewHolder.
 */
package com.solvilix.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvilix.community.R;
import com.solvilix.community.model.Footprint;

import java.util.ArrayList;
import java.util.List;

public class FootprintListAdapter extends BaseAdapter {

    /**
     * Never null, and starts empty, so getCount is 0 before any data arrives.
     */
    private List<Footprint.Article> mArticles = new ArrayList<>();
    private LayoutInflater mInflater;

    public FootprintListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<Footprint.Article> articles) {
        // A null argument is ignored and keeps the current rows.
        if (articles != null) {
            mArticles.clear();
            mArticles.addAll(articles);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mArticles.size();
    }

    @Override
    public Footprint.Article getItem(int position) {
        // Positions out of range give null, and getView then leaves the row's previous text in
        // place.
        if (position >= 0 && position < mArticles.size()) {
            return mArticles.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not identify articles.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.community_item_footprint_list, null);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            viewHolder.tvSummary = (TextView) convertView.findViewById(R.id.summary);
            viewHolder.tvLike = (TextView) convertView.findViewById(R.id.choiceness_like);
            viewHolder.tvComment = (TextView) convertView.findViewById(R.id.choiceness_comments);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (getItem(position) != null) {
            Footprint.Article article = getItem(position);
            viewHolder.tvTitle.setText(article.title);
            viewHolder.tvSummary.setText(article.summary);
            // Appending an empty string converts each count to its string form before it is shown.
            viewHolder.tvLike.setText(article.numFavor + "");
            viewHolder.tvComment.setText(article.numComments + "");
        }
        return convertView;
    }

    private static class ViewHolder {
        public TextView tvTitle;
        public TextView tvSummary;
        public TextView tvLike;
        public TextView tvComment;
    }
}
