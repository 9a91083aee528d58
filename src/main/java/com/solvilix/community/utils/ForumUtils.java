/*
 * Supplies forum display data: fixed titles for six known slugs, and a placeholder forum that
 * stands for the forum home page.
 */
package com.solvilix.community.utils;

import com.solvilix.community.model.Forum;

public class ForumUtils {

    public static final int DEFAULT_FORUM_ID = -1;

    /*
        Maps known forum slugs to display titles; other slugs keep the given title
     */
    public static String getForumTitleBySlug(String forumSlug, String originForumTitle) {
        String forumTitle = originForumTitle;

        // equals is called on the literals, so a null slug falls through every branch and the
        // method returns originForumTitle unchanged.
        if ("uses".equals(forumSlug)) {
            forumTitle = "集思广益";
        } else if ("misc".equals(forumSlug)) {
            forumTitle = "天南海北";
        } else if ("17school".equals(forumSlug)) {
            forumTitle = "英语学苑";
        } else if ("mobile".equals(forumSlug)) {
            forumTitle = "扇贝手机版";
        } else if ("read".equals(forumSlug)) {
            forumTitle = "扇贝阅读";
        } else if ("quora".equals(forumSlug)) {
            forumTitle = "Quora 翻译";
        }

        return forumTitle;
    }


    /**
     * Each call returns a new Forum; only its id, DEFAULT_FORUM_ID cast to long (-1), and its
     * title are set here.
     */
    public static Forum getDefaultForum() {
        Forum forum = new Forum();
        forum.id = (long) DEFAULT_FORUM_ID;
        forum.title = "论坛首页";
        return forum;
    }

}
