package com.solvilix.biz.quote.data;

import com.solvilix.api.quote.model.Quote;
import com.solvilix.biz.common.mvp.BizModel;

import rx.Observable;

/**
 * desc: QuoteDataSource
 *
 */

public interface QuoteDataSource extends BizModel {

    /**
     * Emits the quote for one day. The presenter passes either a yyyy-MM-dd date or the literal
     * "today".
     */
    Observable<Quote> fetchQuote(String date);

    /*
    if should show the lock screen tip ?
    this showed only once
     */
    boolean shouldShowLockScreenTip();

    void setLockScreenEnabled(boolean enabled);

    //if lock screen switch enabled ?
    boolean isLockScreenEnabled();

    void setLockScreenSetting(boolean enabled);
}
