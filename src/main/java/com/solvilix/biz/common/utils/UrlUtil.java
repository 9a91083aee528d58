package com.solvilix.biz.common.utils;

import android.app.Activity;

import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.util.WebUrlDispatcher;
import com.solvilix.biz.web.SolvilixWebPageActivity;

/**
 * Opens a link from a page: on its native screen when the app has one (WebUrlDispatcher),
 * otherwise in the in-app web page.
 */
public class UrlUtil {

    public static void open(Activity activity, String url) {
        if (activity instanceof SnapshotFeedbackActivity) {
            WebUrlDispatcher.dispatch((SnapshotFeedbackActivity) activity, url);
        } else {
            activity.startActivity(SolvilixWebPageActivity.createIntent(activity, url));
        }
    }
}
