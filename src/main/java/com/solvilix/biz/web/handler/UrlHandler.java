/*
 * A handler's handle returns true when it recognises the URL and has acted on it, and false so the
 * URL counts as unhandled.
 */
package com.solvilix.biz.web.handler;

import com.solvilix.biz.common.SnapshotFeedbackActivity;

public abstract class UrlHandler {

    public abstract boolean handle(SnapshotFeedbackActivity activity, String url);
}
