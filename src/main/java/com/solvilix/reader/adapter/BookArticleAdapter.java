/*
 * Backs a list of book articles, showing each title with a colour, a trial indicator and a read
 * icon. These are chosen from two adapter-wide flags, editable and paid, plus each article's own
 * trial and finished fields. Callers replace the list with setArticles and change the flags or one
 * article's finished mark through setters, and each setter refreshes the list. Rows reuse their
 * views through a holder kept in the view's tag.
 */
package com.solvilix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.reader.R;
import com.solvilix.reader.model.BookArticle;

import java.util.ArrayList;
import java.util.List;

public class BookArticleAdapter extends BaseAdapter {

    private Context context;
    private boolean editable;
    private boolean paid;
    private List<BookArticle> articles = new ArrayList<BookArticle>();

    public BookArticleAdapter(Context context,
                              boolean editable,
                              boolean paid) {
        this.context = context;
        this.editable = editable;
        this.paid = paid;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    /**
     * Marking the book paid also turns editing on, so the paid styling in getView takes effect at
     * once.
     */
    public void setPaid(boolean paid) {
        this.paid = paid;
        this.editable = true;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and keeps the current rows, while an empty one clears them. The items
     * are added to the adapter's own list, so later adds or removes on the caller's list are not
     * seen.
     */
    public void setArticles(List<BookArticle> articles) {
        if (articles != null) {
            this.articles.clear();
            this.articles.addAll(articles);
            notifyDataSetChanged();
        }
    }

    /**
     * Updates only the first article with a matching id, in place, then refreshes. If no id
     * matches, nothing changes and no refresh is sent.
     */
    public void setFinished(long articleId, boolean isFinished) {
        for (BookArticle article : articles) {
            if (article.article.id == articleId) {
                article.article.isFinished = isFinished;
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return this.articles.size();
    }

    @Override
    public Object getItem(int position) {
        return getArticle(position);
    }

    public BookArticle getArticle(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookArticleHolder holder;
        // Only a fresh inflate builds the holder; a recycled view already carries one in its tag,
        // which is read back below in both cases.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.book_articles_item, null);

            holder = new BookArticleHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title_cn);
            holder.indicator = (TextView) convertView.findViewById(R.id.indicator);
            holder.readIcon = (ImageView) convertView.findViewById(R.id.read);
            convertView.setTag(holder);
        }
        holder = (BookArticleHolder) convertView.getTag();
        BookArticle.Article article = getArticle(position).article;
        holder.titleView.setText(article.titleCn);
        // When not editable, every row gets the same colour and both markers are hidden, whatever
        // the article's state.
        if (editable) {
            // Paid shows every title in the normal colour. Unpaid shows trial articles in the
            // normal colour with the indicator, and all others in a paler grey.
            if (paid) {
                holder.indicator.setVisibility(View.INVISIBLE);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.color_444_gray));
            } else if (article.isTrial) {
                holder.indicator.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.color_444_gray));
            } else {
                holder.indicator.setVisibility(View.INVISIBLE);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.color_ccc_gray));
            }

            // Visibility is set in both branches on every bind because a recycled row keeps
            // whatever the previous article left.
            if (article.isFinished) {
                holder.readIcon.setVisibility(View.VISIBLE);
                holder.readIcon.setImageResource(R.drawable.ic_read);
            } else {
                holder.readIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.readIcon.setVisibility(View.INVISIBLE);
            holder.indicator.setVisibility(View.INVISIBLE);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.color_base_text3));
        }

        return convertView;
    }

    private class BookArticleHolder {
        private TextView titleView;
        private TextView indicator;
        private ImageView readIcon;
    }

}
