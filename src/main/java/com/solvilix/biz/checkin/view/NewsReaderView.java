/*
 * Contract for a view that shows a news name and a reader name and reports taps on each.
 */
package com.solvilix.biz.checkin.view;

public interface NewsReaderView {

    void setListener(NewsReaderListener listener);

    void setNames(String newsName, String readerName);

    interface NewsReaderListener {

        public void onNewsClick();

        public void onReaderClick();
    }
}
