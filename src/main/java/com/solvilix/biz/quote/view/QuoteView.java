/*
 * Operations the presenter calls on the quote screen: paging, binding quotes to pages by date,
 * showing or hiding controls, and opening the lock-screen dialog.
 */
package com.solvilix.biz.quote.view;

import com.solvilix.api.quote.model.Quote;
import com.solvilix.biz.common.mvp.MvpView;
import com.solvilix.biz.quote.presenter.QuoteViewCallback;

public interface QuoteView extends MvpView<QuoteViewCallback> {
    void showControls();

    void showPage(int size);

    void setQuote(Quote quote);

    void setCurrentDate(String date);

    void updateQuote(String date, Quote quote);

    void showLockScreenSetting(boolean enabled);

    void hideControls();
}
