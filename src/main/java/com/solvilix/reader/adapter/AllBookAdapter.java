/*
 * Adapts a list of Book to rows showing cover, Chinese title, grade and tags. Rows are reused
 * through a ViewHolder kept in each view's tag, and setBookList swaps in a new list and refreshes
 * the attached view.
 */
package com.solvilix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.solvilix.reader.R;
import com.solvilix.reader.model.Book;

import java.util.ArrayList;
import java.util.List;

public class AllBookAdapter extends BaseAdapter {
    private Context mContext;
    private List<Book> bookList;

    public AllBookAdapter(Context context) {
        mContext = context;
        bookList = new ArrayList<Book>();
    }

    public void setBookList(List<Book> bookList) {
        // Keeps the caller's list reference rather than copying it.
        this.bookList = bookList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bookList.size();
    }

    @Override
    public Book getItem(int i) {
        // Out-of-range positions give null instead of throwing.
        return (bookList == null || i < 0 || i >= bookList.size()) ? null : bookList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views looked up once; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_book, null);
            holder = new ViewHolder();
            holder.cover = (SmartImageView) convertView.findViewById(R.id.cover);
            holder.titleCn = (TextView) convertView.findViewById(R.id.title_cn);
            holder.bookGrade = (TextView) convertView.findViewById(R.id.grade);
            holder.bookType = (TextView) convertView.findViewById(R.id.type);
            holder.labelType = (TextView) convertView.findViewById(R.id.label_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Book mBook = getItem(position);

        holder.cover.setImageUrl(mBook.coverUrl);
        holder.titleCn.setText(mBook.nameCn);
        holder.bookGrade.setText(mBook.gradeInfo);
        // An empty tags string hides the label with INVISIBLE, which keeps its space in the row;
        // otherwise the commas in tags become spaces, so "a,b" shows as "a b".
        if (!mBook.tags.equals("")) {
            holder.labelType.setVisibility(View.VISIBLE);
        } else{
            holder.labelType.setVisibility(View.INVISIBLE);
        }
        holder.bookType.setText(mBook.tags.replace(",", " "));

        return convertView;
    }

    private class ViewHolder {
        SmartImageView cover;
        TextView titleCn;
        TextView bookGrade;
        TextView bookType;
        TextView labelType; //标签部分
    }
}
