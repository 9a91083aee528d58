/*
 * Starts the daily quote screen through the router for paths ending in "/soup/mobile/quote/today".
 * A trailing slash does not match.
 */
package com.solvilix.biz.web.handler;

import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.router.Router;
import com.solvilix.router.quote.QuoteLauncher;

import java.util.regex.Pattern;

public class QuoteHandler extends PathHandler {

    private static final Pattern pattern = Pattern.compile("/soup/mobile/quote/today$");

    @Override
    public boolean handlePath(SnapshotFeedbackActivity activity, String path) {
        if (pattern.matcher(path).find()) {
            Router.getLauncher(QuoteLauncher.class).startDailyQuoteActivity(activity);
            return true;
        } else {
            return false;
        }
    }
}
