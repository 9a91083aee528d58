/*
 * Builds a ShareData from the caller's text and opens a Weibo share screen: the app-based activity
 * when the Weibo package is installed, otherwise the web-based one. The public entry points differ
 * only in which fields they fill and in shareType: 1 for plain shares, and 2 for checkin shares,
 * which also carry checkinId.
 */
package com.solvilix.biz.sns;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class SnsShareRouter {

    public static void share(Context context, String title, String summary) {
        // The null target URL becomes an empty string through trimToEmpty in shareLink.
        shareLink(context, title, summary, null);
    }

    /**
     * Title and summary are trimmed to empty strings, imageUrl is stored as given, and targetUrl
     * stays null.
     */
    public static void shareImage(Context context, String imageUrl, String title, String summary) {
        ShareData shareData = new ShareData();
        shareData.imageUrl = imageUrl;
        shareData.title = StringUtils.trimToEmpty(title);
        shareData.summary = StringUtils.trimToEmpty(summary);
        shareData.shareType = 1;
        dispatchShare(context, shareData);
    }

    public static void shareLink(Context context, String title, String summary, String targetUrl) {
        ShareData shareData = new ShareData();
        shareData.title = StringUtils.trimToEmpty(title);
        shareData.summary = StringUtils.trimToEmpty(summary);
        shareData.targetUrl = StringUtils.trimToEmpty(targetUrl);
        shareData.shareType = 1;
        dispatchShare(context, shareData);
    }

    public static void shareCheckin(Context context,
                                    long checkin_id,
                                    String title,
                                    String summary,
                                    String imageUrl) {
        ShareData shareData = new ShareData();
        shareData.imageUrl = imageUrl;
        shareData.checkinId = checkin_id;
        shareData.title = StringUtils.trimToEmpty(title);
        shareData.summary = StringUtils.trimToEmpty(summary);
        // Type 2 marks a checkin share, the only kind for which checkinId is meaningful.
        shareData.shareType = 2;
        dispatchShare(context, shareData);
    }

    // 判断手机是否有安装微博
    private static boolean isWeiboAppInstalled(Context context) {
        boolean isWeiboAppInstalled = false;
        if (context.getApplicationContext() != null) {
            // Scans every installed package for com.sina.weibo, lowercasing each name in
            // Locale.ENGLISH before comparing; a null application context, package manager or
            // package list gives false.
            PackageManager packageManager = context.getApplicationContext().getPackageManager();// 获取packagemanager
            if (packageManager != null) {
                List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
                if (packageInfos != null) {
                    for (PackageInfo info : packageInfos) {
                        if ("com.sina.weibo".equals(info.packageName.toLowerCase(Locale.ENGLISH))) {
                            isWeiboAppInstalled = true;
                            break;
                        }
                    }
                }
            }
        }
        return isWeiboAppInstalled;
    }

    private static void dispatchShare(Context context, ShareData shareData) {
        Intent intent;
        if (isWeiboAppInstalled(context)) {
            intent = WeiboAppShareActivity.createIntent(context, shareData);
        } else {
            intent = WeiboWebShareActivity.createIntent(context, shareData);
        }
        // The chosen activity receives the whole ShareData through its createIntent.
        context.startActivity(intent);
    }

}
