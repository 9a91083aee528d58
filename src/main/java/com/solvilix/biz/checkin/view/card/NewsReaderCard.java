/*
 * Binds an existing layout holding a news area and a reader area. setNames fills their two labels,
 * and a tap on either area is routed by view id to the matching listener callback.
 */
package com.solvilix.biz.checkin.view.card;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.biz.checkin.R;
import com.solvilix.biz.checkin.view.NewsReaderView;

public class NewsReaderCard implements View.OnClickListener, NewsReaderView {

    private NewsReaderListener listener;

    private TextView newsNameView;
    private TextView readerNameView;

    /**
     * The given view must contain the news, reader, news_name and reader_name ids, and the card
     * registers itself as the click handler on both containers.
     */
    public NewsReaderCard(View view){
        LinearLayout newsContainer = (LinearLayout) view.findViewById(R.id.news);
        LinearLayout readerContainer = (LinearLayout) view.findViewById(R.id.reader);
        newsNameView = (TextView) view.findViewById(R.id.news_name);
        readerNameView = (TextView) view.findViewById(R.id.reader_name);
        newsContainer.setOnClickListener(this);
        readerContainer.setOnClickListener(this);
    }

    @Override
    public void setNames(String newsName, String readerName) {
        newsNameView.setText(newsName);
        readerNameView.setText(readerName);
    }

    @Override
    public void setListener(NewsReaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Other ids are ignored, and a tap before setListener does nothing because the listener is
        // checked for null.
        int vid = v.getId();
        if (vid == R.id.news) {
            if (listener != null) {
                listener.onNewsClick();
            }
        }else if (vid==R.id.reader){
            if (listener!=null){
                listener.onReaderClick();
            }
        }
    }
}
