/*
 * Opens SolvilixFamilyActivity for paths ending in "/web/apps-intro". Only the path is tested, so
 * a query string does not matter, but a trailing slash makes it fail.
 */
package com.solvilix.biz.web.handler;

import android.content.Intent;

import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.profile.activity.SolvilixFamilyActivity;

import java.util.regex.Pattern;

public class FamilyHandler extends PathHandler {

    private static final Pattern pattern = Pattern.compile("/web/apps-intro$");

    @Override
    public boolean handlePath(SnapshotFeedbackActivity activity, String path) {
        if (pattern.matcher(path).find()) {
            activity.startActivity(new Intent(activity, SolvilixFamilyActivity.class));
            return true;
        } else {
            return false;
        }
    }
}
