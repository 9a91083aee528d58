/*
 * Maps the running app's package name to the Weibo app key that WeiboAuth passes into AuthInfo.
 * Six package names are matched exactly. Any other package gets null, so callers must handle a
 * missing key.
 */
package com.solvilix.biz.sns;

import android.content.Context;

public class AppKeys {

    public static String getAppKey(Context context) {
        String appKey = null;
        String pkgName = context.getPackageName();

        if ("com.solvilix.words".equals(pkgName)) {
            appKey = "YOUR_WEIBO_APP_KEY_WORDS";
        } else if ("com.solvilix.news".equals(pkgName)) {
            appKey = "YOUR_WEIBO_APP_KEY_NEWS";
        } else if ("com.solvilix.sentence".equals(pkgName)) {
            appKey = "YOUR_WEIBO_APP_KEY_SENTENCE";
        } else if ("com.solvilix.listen".equals(pkgName)) {
            appKey = "YOUR_WEIBO_APP_KEY_LISTEN";
        } else if ("com.solvilix.reader".equals(pkgName)) {
            appKey = "YOUR_WEIBO_APP_KEY_READER";
        } else if ("com.solvilix.speak".equals(pkgName)) {
            appKey = "YOUR_WEIBO_APP_KEY_SPEAK";
        }

        return appKey;
    }

}
