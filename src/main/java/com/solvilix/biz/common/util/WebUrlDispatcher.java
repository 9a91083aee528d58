package com.solvilix.biz.common.util;

import android.net.Uri;

import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.solvilix.biz.web.handler.AppLaunchHandler;
import com.solvilix.biz.web.handler.ChargeHandler;
import com.solvilix.biz.web.handler.FamilyHandler;
import com.solvilix.biz.web.handler.MarketHandler;
import com.solvilix.biz.web.handler.PayHandler;
import com.solvilix.biz.web.handler.ForumHandler;
import com.solvilix.biz.web.handler.MallHandler;
import com.solvilix.biz.web.handler.GroupHandler;
import com.solvilix.biz.web.handler.StudyRoomHandler;
import com.solvilix.biz.web.handler.RedeemHandler;
import com.solvilix.biz.web.handler.QuoteHandler;
import com.solvilix.biz.web.handler.UrlHandler;
import com.solvilix.biz.web.handler.VideoHandler;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes an in-app or web URL to the native screen that shows it (the handlers in
 * biz.web.handler, tried in order; the first that acts wins).
 */
public class WebUrlDispatcher {

    private static final List<UrlHandler> handlers = new ArrayList<UrlHandler>();

    static {
        handlers.add(new AppLaunchHandler());
        handlers.add(new MarketHandler());
        handlers.add(new RedeemHandler());
        handlers.add(new QuoteHandler());
        handlers.add(new ChargeHandler());
        handlers.add(new PayHandler());
        handlers.add(new ForumHandler());
        handlers.add(new GroupHandler());
        handlers.add(new StudyRoomHandler());
        handlers.add(new MallHandler());
        handlers.add(new VideoHandler());
        handlers.add(new FamilyHandler());
    }

    /**
     * Opens url natively, or, when no handler takes a web (http/https) URL, in the in-app web page.
     */
    public static boolean dispatch(SnapshotFeedbackActivity activity, String url) {
        return dispatch(activity, url, false);
    }

    /**
     * handlersOnly: only native screens are tried (the caller, e.g. a web page, shows the URL
     * itself when this answers false).
     */
    public static boolean dispatch(SnapshotFeedbackActivity activity, String url, boolean handlersOnly) {
        if (activity == null || StringUtils.isBlank(url)) {
            return false;
        }
        for (UrlHandler handler : handlers) {
            if (handler.handle(activity, url)) {
                return true;
            }
        }
        if (!handlersOnly && isWebUrl(url)) {
            activity.startActivity(SolvilixWebPageActivity.createIntent(activity, url));
            return true;
        }
        return false;
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return StringUtils.equalsIgnoreCase(scheme, "http") || StringUtils.equalsIgnoreCase(scheme, "https");
    }
}
