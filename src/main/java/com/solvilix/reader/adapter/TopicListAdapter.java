/*
 * Feeds a list of book topics, each row showing a rounded thumbnail and the topic title. setBooks
 * fills the adapter's own copy of the topics, and getView binds one topic per row. Taps on the
 * thumbnail report the row position to the listener passed in the constructor, which can look the
 * topic up with getBook.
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
import com.solvilix.reader.model.BookTopicList;

import java.util.ArrayList;
import java.util.List;

public class TopicListAdapter extends BaseAdapter {

    /**
     * May be null, in which case thumbnail taps do nothing.
     */
    private OnTopicClickListener listener;
    private Context context;
    private List<BookTopicList> books = new ArrayList<>();
    private LayoutInflater inflater;

    public TopicListAdapter(Context context, OnTopicClickListener l) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = l;
    }

    public void setBooks(List<BookTopicList> bookTopicLists) {
        // A null or empty list is ignored, leaving the current topics on screen.
        if(bookTopicLists != null && !bookTopicLists.isEmpty()) {
            this.books.clear();
            this.books.addAll(bookTopicLists);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.books.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getBook(position);
    }

    public BookTopicList getBook(int position) {
        // Positions outside the list give null, which getView checks before binding.
        if(position >= 0 && position < this.books.size()) {
            return this.books.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TopicListHolder holder = null;
        // Only a newly inflated row gets a holder; the tag set here is read back below for both
        // new and recycled rows.
        if(convertView == null) {
            holder = new TopicListHolder();
            convertView = this.inflater.inflate(R.layout.item_topic_list,null);
            holder.image = (ImageView) convertView.findViewById(R.id.topic_list_img);
            holder.title = (TextView) convertView.findViewById(R.id.topic_list_tag);
            convertView.setTag(holder);
        }
        holder = (TopicListHolder) convertView.getTag();
        // 复用的视图也按当前位置回调
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTopicClick(position);
                }
            }
        });
        BookTopicList book = this.getBook(position);
        if(book != null) {
            // The corner radius is the width1 dimension, resolved to pixels by getDimension.
            ImageLoader.loadRoundedImage(this.context, holder.image, book.thumbnailImgUrl,
                    context.getResources().getDimension(R.dimen.width1));
            holder.title.setText(book.title);
        }
        return convertView;
    }

    public interface OnTopicClickListener {
        void onTopicClick(int position);
    }

    private class TopicListHolder {
        public TextView title;
        public ImageView image;
    }

}
