/*
 * Exposes DailyQuoteActivity to other modules through the router as the QuoteLauncher service at
 * /quote/launcher.
 */
package com.solvilix.biz.quote.provider;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.solvilix.biz.quote.DailyQuoteActivity;
import com.solvilix.router.quote.QuoteLauncher;

/**
 * Opens DailyQuoteActivity for other modules (QuoteHandler's /soup/mobile/quote/today).
 */
@Route(path = "/quote/launcher")
public class QuoteLauncherImpl implements QuoteLauncher {

    /**
     * The service has nothing to set up, so the router's init call does nothing.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void startDailyQuoteActivity(Context context) {
        // No new-task flag is added, so callers pass an Activity context.
        context.startActivity(new Intent(context, DailyQuoteActivity.class));
    }
}
