/*
 * Routes study-room paths. The home path enters the study room through StudyRoomStatusHelper. Post
 * and tag paths, with or without a "/mobile" segment, open the post reader or the tag detail,
 * using the id taken from the matched text. The first pattern that matches wins.
 */
package com.solvilix.biz.web.handler;

import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.studyroom.common.status.StudyRoomStatusHelper;
import com.solvilix.biz.studyroom.discovery.activity.StudyRoomTagDetailActivity;
import com.solvilix.biz.studyroom.postread.activity.StudyRoomPostReadActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StudyRoomHandler extends PathHandler {

    /**
     * Anchored at the end, so "/studyroom/" with a trailing slash matches neither home nor any
     * other pattern, and the method returns false.
     */
    private static final Pattern studyRoomHomePattern = Pattern.compile("/studyroom$");
    /**
     * find allows more segments after the id. The matched text "/studyroom/posts/ab12" from
     * "/studyroom/posts/ab12/comments" gives id "ab12". \w stops at a hyphen, so "ab-12" gives
     * "ab".
     */
    private static final Pattern postPattern = Pattern.compile("/studyroom/posts/\\w+");
    /**
     * A separate pattern is needed because "/studyroom/posts/" is not a substring of
     * "/studyroom/mobile/posts/".
     */
    private static final Pattern mobilePostPattern = Pattern.compile("/studyroom/mobile/posts/\\w+");
    private static final Pattern tagPattern = Pattern.compile("/studyroom/tags/\\w+");
    private static final Pattern mobileTagPattern = Pattern.compile("/studyroom/mobile/tags/\\w+");

    @Override
    public boolean handlePath(SnapshotFeedbackActivity activity, String path) {
        Matcher matcher = studyRoomHomePattern.matcher(path);
        if (matcher.find()) {
            StudyRoomStatusHelper.enter(activity);
            return true;
        }

        matcher = postPattern.matcher(path);
        if (matcher.find()) {
            activity.startActivity(StudyRoomPostReadActivity.createIdIntent(activity, lastSegment(matcher.group())));
            return true;
        }

        matcher = mobilePostPattern.matcher(path);
        if (matcher.find()) {
            activity.startActivity(StudyRoomPostReadActivity.createIdIntent(activity, lastSegment(matcher.group())));
            return true;
        }

        matcher = tagPattern.matcher(path);
        if (matcher.find()) {
            activity.startActivity(StudyRoomTagDetailActivity.newIntent(activity, lastSegment(matcher.group())));
            return true;
        }

        matcher = mobileTagPattern.matcher(path);
        if (matcher.find()) {
            activity.startActivity(StudyRoomTagDetailActivity.newIntent(activity, lastSegment(matcher.group())));
            return true;
        }

        return false;
    }

    /**
     * Returns the text after the last "/". Every matched group contains a slash, so the index is
     * never -1 here.
     */
    private static String lastSegment(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }
}
