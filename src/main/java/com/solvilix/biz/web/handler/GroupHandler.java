/*
 * Routes team paths. A detail path opens that team. A path containing "/team/team" clears the
 * current team selection. The create-public and create-private paths open group creation with the
 * matching type. Because none of the patterns are anchored, longer paths that contain them also
 * match.
 */
package com.solvilix.biz.web.handler;

import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.group.GroupNavigator;
import com.solvilix.biz.group.activity.GroupCreateActivity;
import com.solvilix.biz.group.create.GroupCreateType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupHandler extends PathHandler {

    private static final Pattern teamPattern = Pattern.compile("/team/team");
    private static final Pattern teamDetailPattern = Pattern.compile("/team/detail/([0-9]+)/");
    private static final Pattern createPublicPattern = Pattern.compile("/web/teams/create-public");
    private static final Pattern createPrivatePattern = Pattern.compile("/web/teams/create-private");

    @Override
    public boolean handlePath(SnapshotFeedbackActivity activity, String path) {
        Matcher matcher = teamDetailPattern.matcher(path);
        if (matcher.find()) {
            // "/team/detail/5/" gives teamId 5.
            long teamId = Long.valueOf(matcher.group(1));
            GroupNavigator.openTeam(activity, teamId);
            return true;
        }

        if (teamPattern.matcher(path).find()) {
            // This branch starts no screen; it only clears the selection held by GroupNavigator.
            GroupNavigator.clearTeamSelection(activity);
            return true;
        }

        if (createPublicPattern.matcher(path).find()) {
            activity.startActivity(GroupCreateActivity.createIntent(activity, GroupCreateType.CREATE_PUBLIC_GROUP));
            return true;
        }

        if (createPrivatePattern.matcher(path).find()) {
            activity.startActivity(GroupCreateActivity.createIntent(activity, GroupCreateType.CREATE_PRIVATE_GROUP));
            return true;
        }

        return false;
    }
}
