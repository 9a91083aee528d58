/*
 * Returns the absolute path of checkin/index.html from the offline web resources only when both
 * that file and the manifest file exist, otherwise an empty string.
 */
package com.solvilix.community.helper;

import android.content.Context;

import com.solvilix.community.utils.WebResourceUtil;

import java.io.File;

public class CheckinWebResourceHelper {

    /* 签到页面地址，如果离线包没有准备好，返回空，否则返回首页路径 */
    public static String getIndexPage(Context context) {
        File manifestFile = new File(WebResourceUtil.getManifestFilePath(context));
        File indexFile = new File(WebResourceUtil.getResourceFile(context, "checkin/index.html"));
        return manifestFile.exists() && indexFile.exists() ? indexFile.getAbsolutePath() : "";
    }

}
