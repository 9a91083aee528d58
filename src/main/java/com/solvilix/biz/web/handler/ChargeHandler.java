/*
 * Opens the charge screen when the URL path contains "/coins/charge/" anywhere, because find is
 * used. Any other path returns false so the URL counts as unhandled.
 */
package com.solvilix.biz.web.handler;

import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.reader.activity.ChargeActivity;

import java.util.regex.Pattern;

public class ChargeHandler extends PathHandler {

    private static final Pattern pattern = Pattern.compile("/coins/charge/");

    @Override
    public boolean handlePath(SnapshotFeedbackActivity activity, String path) {
        if (pattern.matcher(path).find()) {
            activity.startActivity(ChargeActivity.createIntent(activity));
            return true;
        } else {
            return false;
        }
    }
}
