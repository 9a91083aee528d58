/*
 * Maps the running app's package name to the app id configured for that package. Each of the five
 * known packages gets its own constant.
 */
package com.solvilix.util;

import android.content.Context;

public class WeiXinUtil {

    private static final String NEWS_APP_ID = "YOUR_WEIXIN_NEWS_APP_ID";
    private static final String WORD_APP_ID = "YOUR_WEIXIN_WORD_APP_ID";
    private static final String SENTENCE_APP_ID = "YOUR_WEIXIN_SENTENCE_APP_ID";
    private static final String LISTEN_APP_ID = "YOUR_WEIXIN_LISTEN_APP_ID";
    private static final String READER_APP_ID = "YOUR_WEIXIN_READER_APP_ID";

    public static String getAppId(Context context) {
        String packageName = context.getPackageName();
        // Unlike LogoUtil there is no fallback. An unlisted package yields null, so callers must
        // handle a null id.
        return "com.solvilix.words".equals(packageName) ? WORD_APP_ID :
                "com.solvilix.news".equals(packageName) ? NEWS_APP_ID :
                        "com.solvilix.sentence".equals(packageName) ? SENTENCE_APP_ID :
                                "com.solvilix.listen".equals(packageName) ? LISTEN_APP_ID :
                                        "com.solvilix.reader".equals(packageName) ? READER_APP_ID : null;
    }
}
