/*
 * Maps app code names to feature categories in both directions: filterAppsByCategory picks a
 * category's apps out of a list, and categoryOfCodeName gives the category of one code name.
 */
package com.solvilix.biz.common.app;

import com.solvilix.api.mobile.model.App;

import java.util.ArrayList;
import java.util.List;

public class AppCategoryHelper {

    /**
     * Returns a new list, empty for a null or empty src or an unknown category; matches follow the
     * order of the category's code-name array, so for read every reader app precedes every news
     * app.
     */
    public static List<App> filterAppsByCategory(String category, List<App> src) {
        List<App> apps = new ArrayList<>();
        if (src == null || src.isEmpty()) {
            return apps;
        }
        if ("bdc".equals(category)) {
            collectMatchingApps(new String[]{"com.solvilix.words"}, src, apps);
        } else if ("read".equals(category)) {
            collectMatchingApps(new String[]{"com.solvilix.reader", "com.solvilix.news"}, src, apps);
        } else if ("sentence".equals(category)) {
            collectMatchingApps(new String[]{"com.solvilix.sentence"}, src, apps);
        } else if ("listen".equals(category)) {
            collectMatchingApps(new String[]{"com.solvilix.listen"}, src, apps);
        } else if ("speak".equals(category)) {
            collectMatchingApps(new String[]{"com.solvilix.speak"}, src, apps);
        }
        return apps;
    }

    public static String categoryOfCodeName(String codeName) {
        if ("com.solvilix.words".equals(codeName)) {
            return "bdc";
        }
        if ("com.solvilix.news".equals(codeName)) {
            return "read";
        }
        if ("com.solvilix.listen".equals(codeName)) {
            return "listen";
        }
        if ("com.solvilix.sentence".equals(codeName)) {
            return "sentence";
        }
        if ("com.solvilix.reader".equals(codeName)) {
            return "read";
        }
        if ("com.solvilix.speak".equals(codeName)) {
            return "speak";
        }
        // Unknown or null code names give an empty string rather than null.
        return "";
    }

    /**
     * Appends every src app whose codeName equals a listed name, looping over names outermost;
     * duplicates in src are all kept, and a null codeName never matches.
     */
    private static void collectMatchingApps(String[] codeNames, List<App> src, List<App> dst) {
        for (String ca : codeNames) {
            for (App app : src) {
                if (ca.equals(app.codeName)) {
                    dst.add(app);
                }
            }
        }
    }
}
