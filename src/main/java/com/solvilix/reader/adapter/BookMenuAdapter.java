/*
 * Drives a table of contents for a book's articles, marking the selected article, trial ones and
 * finished ones. setArticles supplies the list together with the selected id and whether the book
 * is bought. getView reads those three values on every bind to pick title colours and marker
 * visibility. When showBackground is set, each row also gets the click background selector.
 */
package com.solvilix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.reader.R;
import com.solvilix.reader.model.BookArticle;

import java.util.ArrayList;
import java.util.List;

public class BookMenuAdapter extends BaseAdapter {

    private List<BookArticle> articles = new ArrayList<BookArticle>();
    private Context context;

    private boolean purchased, showBackground=false;
    private long selectedId;

    public BookMenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is swapped and a refresh is sent only for non-empty input. The selected id and
     * purchased flag are stored on every call, so with an empty list they take effect the next
     * time getView runs.
     */
    public void setArticles(List<BookArticle> articles, long selectedId, boolean purchased) {
        if (articles != null && !articles.isEmpty()) {
            this.articles.clear();
            this.articles.addAll(articles);
            notifyDataSetChanged();
        }
        this.purchased = purchased;
        this.selectedId = selectedId;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_book_menu, null);
            holder = new MenuHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.container);
            holder.finishedIcon = (ImageView) convertView.findViewById(R.id.finished);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.trialView = (TextView) convertView.findViewById(R.id.trial);
            convertView.setTag(holder);
        }
        holder = (MenuHolder) convertView.getTag();
        if (getItem(position) != null) {
            BookArticle article = articles.get(position);
            holder.titleView.setText(article.article.titleCn);
            // Green marks every article once the book is bought, and otherwise only finished or
            // trial articles; all the rest are grey.
            if (purchased || article.article.isFinished || article.article.isTrial) {
                int textColor = context.getResources().getColor(R.color.color_298_green);
                holder.titleView.setTextColor(textColor);
            } else {
                int textColor = context.getResources().getColor(R.color.color_666_gray);
                holder.titleView.setTextColor(textColor);
            }

            // Rows whose id equals selectedId are selected, and all others are reset, because
            // recycled rows keep their old state.
            if (selectedId == article.article.id) {
                holder.container.setSelected(true);
            } else {
                holder.container.setSelected(false);
            }
            // The trial label shows only when the book is unbought, the article is a trial and it
            // is not the selected one.
            if (purchased) {
                holder.trialView.setVisibility(View.GONE);
            } else if (article.article.isTrial && selectedId != article.article.id) {
                holder.trialView.setVisibility(View.VISIBLE);
            } else {
                holder.trialView.setVisibility(View.GONE);
            }
            // This runs after the trial check and overrides it: a finished article always hides
            // the trial label and shows the finished icon. INVISIBLE keeps the icon's space in the
            // layout.
            if (article.article.isFinished) {
                holder.finishedIcon.setVisibility(View.VISIBLE);
                holder.trialView.setVisibility(View.GONE);
            } else {
                holder.finishedIcon.setVisibility(View.INVISIBLE);
            }
        }
        if(showBackground) {
            setItemBackground(convertView);
        }
        return convertView;
    }

    /**
     * Looks the container up by id rather than through the holder, so it works on any inflated row
     * view.
     */
    public void setItemBackground(View convertView) {
        convertView.findViewById(R.id.container).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_click_bg));
    }

    private class MenuHolder {
        TextView titleView, trialView;
        LinearLayout container;
        ImageView finishedIcon;
    }

}
