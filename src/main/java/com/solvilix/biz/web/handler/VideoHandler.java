/*
 * Opens native video screens from three scheme URLs: academy_section, lecture and plain video.
 * Each pattern needs "?" directly after its own path, so "video/lecture?..." does not match the
 * plain video pattern. Each opener parses the query with QueryParser and URL-decodes every url
 * value. It then starts the matching activity. Repeated url keys become a list, so "url=a&url=b"
 * gives two videos. The lecture and academy openers also require an id and use only its first
 * value.
 */
package com.solvilix.biz.web.handler;

import android.app.Activity;

import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.misc.activity.AcademyVideoActivity;
import com.solvilix.biz.misc.activity.LectureVideoActivity;
import com.solvilix.biz.misc.activity.VideoActivity;
import com.solvilix.biz.web.query.QueryParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoHandler extends UrlHandler {

    private final Pattern academySectionPattern = Pattern.compile("solvilix.native.app://video/academy_section\\?(.+)");
    private final Pattern lecturePattern = Pattern.compile("solvilix.native.app://video/lecture\\?(.+)");
    private final Pattern videoPattern = Pattern.compile("solvilix.native.app://video\\?(.+)");

    @Override
    public boolean handle(SnapshotFeedbackActivity activity, String url) {
        Matcher matcher = academySectionPattern.matcher(url);
        if (matcher.find()) {
            openAcademyVideo(activity, matcher.group(1));
            return true;
        }

        matcher = lecturePattern.matcher(url);
        if (matcher.find()) {
            openLectureVideo(activity, matcher.group(1));
            return true;
        }

        matcher = videoPattern.matcher(url);
        if (matcher.find()) {
            openVideo(activity, matcher.group(1));
            return true;
        }

        return false;
    }

    private void openLectureVideo(SnapshotFeedbackActivity activity, String param) {
        Map<String, List<String>> params = QueryParser.parse(param);
        // Both id and url are required. If either is missing, nothing is launched.
        if (params.containsKey("id") && params.containsKey("url")) {
            String courseId = params.get("id").get(0);
            List<String> videoUrls = params.get("url");
            for (int i = 0; i < videoUrls.size(); i++) {
                try {
                    videoUrls.set(i, URLDecoder.decode(videoUrls.get(i), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            activity.startActivity(LectureVideoActivity.newIntent(activity, courseId, videoUrls));
        }
    }

    private void openAcademyVideo(Activity activity, String param) {
        Map<String, List<String>> params = QueryParser.parse(param);
        // Same rules as the lecture opener: id and url are both needed, and only the first id is
        // used.
        if (params.containsKey("id") && params.containsKey("url")) {
            String courseId = params.get("id").get(0);
            List<String> videoUrls = params.get("url");
            for (int i = 0; i < videoUrls.size(); i++) {
                try {
                    videoUrls.set(i, URLDecoder.decode(videoUrls.get(i), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            activity.startActivity(AcademyVideoActivity.newIntent(activity, courseId, videoUrls));
        }
    }

    private void openVideo(Activity activity, String param) {
        Map<String, List<String>> params = QueryParser.parse(param);
        // Only url is required here, and no id is read.
        if (params.containsKey("url")) {
            List<String> videoUrls = params.get("url");
            for (int i = 0; i < videoUrls.size(); i++) {
                try {
                    videoUrls.set(i, URLDecoder.decode(videoUrls.get(i), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            activity.startActivity(VideoActivity.createIntent(activity, videoUrls));
        }
    }
}
