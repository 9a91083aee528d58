package com.solvilix.biz.web.handler;

import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.misc.activity.SolvilixMallActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike the PathHandler subclasses, this matches against the full URL. Any query string therefore
 * stays part of the text being matched.
 */
public class MallHandler extends UrlHandler {

    /**
     * Anchored at the end, so "/web/mall?x=1" matches neither pattern and the method returns
     * false.
     */
    private static final Pattern mallHomePattern = Pattern.compile("/web/mall$");
    /**
     * Group 1 is everything from the sub-page name onward, including any query. For example,
     * ".../web/mall/products/9?a=1" gives "/products/9?a=1".
     */
    private static final Pattern mallPagePattern = Pattern.compile("/web/mall(/(categories|products|orders|cart|virtual).*)");

    @Override
    public boolean handle(SnapshotFeedbackActivity activity, String url) {
        if (mallHomePattern.matcher(url).find()) {
            // An empty sub-path opens the mall home page.
            activity.startActivity(SolvilixMallActivity.createIntent(activity, ""));
            return true;
        }

        Matcher matcher = mallPagePattern.matcher(url);
        if (matcher.find()) {
            activity.startActivity(SolvilixMallActivity.createIntent(activity, matcher.group(1)));
            return true;
        }

        return false;
    }
}
