/*
 * Maps forum paths to screens. The forum home path opens ForumHomeActivity. Forum and team thread
 * paths open topic detail. Patterns are tried in order, and the first match starts its screen and
 * returns true.
 */
package com.solvilix.biz.web.handler;

import android.content.Intent;

import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.forum.activity.ForumHomeActivity;
import com.solvilix.community.activity.TopicDetailActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForumHandler extends PathHandler {

    private static final Pattern forumHomePattern = Pattern.compile("/web/forum$");
    /**
     * Captures the thread id, so "/forum/thread/123/" gives 123.
     */
    private static final Pattern threadPattern = Pattern.compile("/forum/thread/([0-9]+)/");
    /**
     * The first number is skipped and the second one is the thread id, so "/team/thread/7/42/"
     * gives 42.
     */
    private static final Pattern teamThreadPattern = Pattern.compile("/team/thread/[0-9]+/([0-9]+)/");

    @Override
    public boolean handlePath(SnapshotFeedbackActivity activity, String path) {
        if (forumHomePattern.matcher(path).find()) {
            activity.startActivity(new Intent(activity, ForumHomeActivity.class));
            return true;
        }

        Matcher matcher = threadPattern.matcher(path);
        if (matcher.find()) {
            // The capture is digits only. A digit run too large for a long makes Long.valueOf
            // throw NumberFormatException.
            long threadId = Long.valueOf(matcher.group(1));
            activity.startActivity(TopicDetailActivity.createIntent(activity,  threadId, ""));
            return true;
        }

        matcher = teamThreadPattern.matcher(path);
        if (matcher.find()) {
            long threadId = Long.valueOf(matcher.group(1));
            activity.startActivity(TopicDetailActivity.createIntent(activity, threadId, ""));
            return true;
        }

        return false;
    }
}
