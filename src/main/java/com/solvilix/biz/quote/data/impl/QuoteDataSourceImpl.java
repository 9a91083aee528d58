/*
 * Supplies daily quotes from the quote service and keeps the lock-screen flags in LockScreenPrefs.
 * The tip flag is read and written only when the running app's package name matches one fixed
 * value; the switch flag is stored for any app.
 */
package com.solvilix.biz.quote.data.impl;

import com.solvilix.api.quote.QuoteService;
import com.solvilix.api.quote.model.Quote;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.mvp.BaseBizModel;
import com.solvilix.biz.quote.LockScreenPrefs;
import com.solvilix.biz.quote.data.QuoteDataSource;

import org.apache.commons.lang.StringUtils;

import rx.Observable;

/**
 * desc: QuoteDataSourceImpl
 *
 */

public class QuoteDataSourceImpl extends BaseBizModel implements QuoteDataSource {

    @Override
    public Observable<Quote> fetchQuote(String date) {
        return QuoteService.getInstance(AppContextHolder.getContext()).getDailyQuote(date);
    }

    @Override
    public boolean shouldShowLockScreenTip() {
        // The tip is due only in that one app and only while the stored tip flag is still false,
        // so storing true hides it from then on.
        return isSolvilixWordsApp() && !LockScreenPrefs.getLockScreenTip();
    }

    @Override
    public void setLockScreenEnabled(boolean enabled) {
        // Outside that app this call has no effect.
        if (isSolvilixWordsApp()) {
            LockScreenPrefs.setLockScreenTip(enabled);
        }
    }

    @Override
    public boolean isLockScreenEnabled() {
        return LockScreenPrefs.getLockScreenSwitch();
    }

    @Override
    public void setLockScreenSetting(boolean enabled) {
        LockScreenPrefs.setLockScreenSwitch(enabled);
    }

    private boolean isSolvilixWordsApp() {
        // StringUtils.equals accepts a null package name and then returns false.
        return StringUtils.equals("com.solvilix.words", AppContextHolder.getContext().getPackageName());
    }
}
