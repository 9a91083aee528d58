/*
 * Presenter contract for the quote screen; refresh starts loading today's quote.
 */
package com.solvilix.biz.quote.presenter;

import com.solvilix.biz.common.mvp.MvpPresenter;

public interface QuotePresenter extends MvpPresenter {
    void refresh();
}
