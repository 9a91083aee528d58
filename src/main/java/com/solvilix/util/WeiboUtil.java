/*
 * Holds the sharing OAuth settings: a per-package app key, the permission scope string and the
 * redirect address used by the authorize request.
 */
package com.solvilix.util;

import android.content.Context;

public class WeiboUtil {

    private static String WORD_APP_KEY = "YOUR_WEIBO_WORD_APP_KEY";
    private static String NEWS_APP_KEY = "YOUR_WEIBO_NEWS_APP_KEY";
    private static String SENTENCE_APP_KEY = "YOUR_WEIBO_SENTENCE_APP_KEY";
    private static String LISTEN_APP_KEY = "YOUR_WEIBO_LISTEN_APP_KEY";
    private static String READER_APP_KEY = "YOUR_WEIBO_READER_APP_KEY";

    /**
     * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数。通过 Scope，平台将开放更多的微博
     * 核心功能给开发者，同时也加强用户隐私保护，提升了用户体验，用户在新 OAuth2.0 授权页中有权利
     * 选择赋予应用的功能。
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    /**
     * The OAuth2 flow sends this redirect address together with the app key, and the platform
     * compares it with the address registered for that key.
     */
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";


    /**
     * Uses the same package-to-constant chain as WeiXinUtil, and an unlisted package also returns
     * null here.
     */
    public static String getAppKey(Context context) {
        String packageName = context.getPackageName();
        return "com.solvilix.words".equals(packageName) ? WORD_APP_KEY :
                "com.solvilix.news".equals(packageName) ? NEWS_APP_KEY :
                        "com.solvilix.sentence".equals(packageName) ? SENTENCE_APP_KEY :
                                "com.solvilix.listen".equals(packageName) ? LISTEN_APP_KEY :
                                        "com.solvilix.reader".equals(packageName) ? READER_APP_KEY : null;
    }
}
