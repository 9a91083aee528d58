/*
 * Reduces a URL to its path with Uri.parse(url).getPath(), dropping the scheme, host, query and
 * fragment, and passes it to handlePath. getPath can return null for URLs without a hierarchical
 * path.
 */
package com.solvilix.biz.web.handler;

import android.net.Uri;

import com.solvilix.biz.common.SnapshotFeedbackActivity;

abstract class PathHandler extends UrlHandler {

    @Override
    public boolean handle(SnapshotFeedbackActivity activity, String url) {
        String path = Uri.parse(url).getPath();
        return handlePath(activity, path);
    }

    abstract boolean handlePath(SnapshotFeedbackActivity activity, String path);

}
