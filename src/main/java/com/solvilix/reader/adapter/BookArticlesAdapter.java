/*
 * Lists a book's articles, setting each title's colour, a trial indicator and a read mark from two
 * flags: whether the book is the user's and whether it was purchased. The flags come from the
 * constructor and can be changed later, and every setter refreshes the list. Rows are recycled
 * through a ViewHolder stored in each view's tag.
 */
package com.solvilix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.commons.reader.model.BookArticle;
import com.solvilix.reader.R;

import java.util.ArrayList;
import java.util.List;

public class BookArticlesAdapter extends BaseAdapter {
    private boolean mIsUserBook;
    private boolean mIsPurchase;
    /**
     * The adapter's own list: setBookArticles replaces its contents, and getBookArticles returns
     * this same object.
     */
    private List<BookArticle> mBookArticles = new ArrayList<BookArticle>();
    private Context mContext;
    public BookArticlesAdapter(Context context, boolean isUserBook, boolean isPurchase) {
        mContext = context;
        mIsUserBook = isUserBook;
        mIsPurchase = isPurchase;
    }

    public void setBookArticles(List<BookArticle> book) {
        mBookArticles.clear();
        mBookArticles.addAll(book);
        notifyDataSetChanged();
    }

    public void setIsUserBook(boolean isUserBook) {
        mIsUserBook = isUserBook;
        notifyDataSetChanged();
    }

    public void setIsPurchase(boolean isPurchase) {
        mIsPurchase = isPurchase;
        // Setting the purchase state also marks the book as the user's, because getView reads
        // mIsPurchase only when mIsUserBook is true.
        mIsUserBook = true;
        notifyDataSetChanged();
    }

    public List<BookArticle> getBookArticles() {
        return mBookArticles;
    }

    @Override
    public int getCount() {
        return mBookArticles.size();
    }

    @Override
    public BookArticle getItem(int i) {
        // No range check, so an index outside the list throws.
        return mBookArticles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a newly inflated row needs its holder built; a recycled row already carries one in
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.book_articles_item, null);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title_cn);
            holder.indicator = (TextView) convertView.findViewById(R.id.indicator);
            holder.read = (ImageView) convertView.findViewById(R.id.read);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        BookArticle.Article article = getItem(position).article;
        holder.title.setText(article.titleCn);
        // Not the user's book: grey title, no marks. User's and purchased: normal colour, no
        // indicator. User's but not purchased: trial articles get the indicator and normal colour,
        // others are grey. Each branch sets every view, because a recycled row still shows its
        // previous article's state.
        if (mIsUserBook) {
            if (mIsPurchase) {
                holder.indicator.setVisibility(View.INVISIBLE);
                holder.title.setTextColor(mContext.getResources().getColor(R.color.sr_book_detail_text));
            } else {
                if (article.isTrial) {
                    holder.indicator.setVisibility(View.VISIBLE);
                    holder.title.setTextColor(mContext.getResources().getColor(R.color.sr_book_detail_text));
                } else {
                    holder.indicator.setVisibility(View.INVISIBLE);
                    holder.title.setTextColor(mContext.getResources().getColor(R.color.sr_light_gray));
                }
            }
            // The read mark depends only on whether the article is finished, and it shows only for
            // a book that is the user's.
            if (article.isFinished) {
                holder.read.setVisibility(View.VISIBLE);
                holder.read.setImageResource(R.drawable.ic_read);
            } else {
                holder.read.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.read.setVisibility(View.INVISIBLE);
            holder.indicator.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(mContext.getResources().getColor(R.color.sr_light_gray));
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView title;
        private TextView indicator;
        private ImageView read;
    }


}
