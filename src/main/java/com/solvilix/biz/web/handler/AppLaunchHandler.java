/*
 * Opens the sibling app named in a scheme URL, or its app-store page when that app is not
 * installed.
 */
package com.solvilix.biz.web.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.solvilix.biz.common.SnapshotFeedbackActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppLaunchHandler extends UrlHandler {
    private final Pattern pattern = Pattern.compile("solvilix.native.app://(words|news|listen|speak|sentence|reader)/$");

    @Override
    public boolean handle(SnapshotFeedbackActivity activity, String url) {
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            launchApp(activity, matcher.group(1));
            return true;
        } else {
            return false;
        }
    }

    private void launchApp(Activity activity, String appName) {
        //启动对应的应用，若未安装则跳转应用市场的下载页面
        final String packageName = "com.solvilix." + appName;
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);

        // A null launch intent means the package is missing or has no launcher activity. If no app
        // can handle the market URI, startActivity throws and the exception is swallowed. handle
        // has already returned true either way.
        if (intent == null) {
            try {
                Uri uri = Uri.parse("market://details?id=" + packageName);

                Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(mIntent);
            } catch (Exception e) {
            }
        } else {
            activity.startActivity(intent);
        }
    }
}
