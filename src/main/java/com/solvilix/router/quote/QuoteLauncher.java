package com.solvilix.router.quote;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Opens the quote-of-the-day screen for other modules (implemented by the quote module's
 * QuoteLauncherImpl).
 */
public interface QuoteLauncher extends IProvider {

    void startDailyQuoteActivity(Context context);
}
