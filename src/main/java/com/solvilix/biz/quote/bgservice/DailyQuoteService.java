/*
 * Runs a quote download for each start intent on IntentService's worker thread, ignoring the
 * intent's contents; any exception thrown is printed and swallowed.
 */
package com.solvilix.biz.quote.bgservice;

import android.app.IntentService;
import android.content.Intent;

/**
 * 每日一句后台服务
 */
public class DailyQuoteService extends IntentService {

    public DailyQuoteService() {
        super("DailyQuoteService");
    }

    @Override protected void onHandleIntent(Intent intent) {
        try {
            new QuoteDownloader(this).fetchDailyQuotes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
