package com.solvilix.biz.web.handler;

import android.content.Intent;
import android.net.Uri;

import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.toast.ToastUtils;

public class MarketHandler extends UrlHandler {

    @Override
    public boolean handle(SnapshotFeedbackActivity activity, String url) {
        // Only URLs with this exact market prefix are handled.
        if (url.startsWith("market://details?id=")) {
            try {
                Uri uri = Uri.parse(url);
                Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                // If no store app can handle the URI, startActivity throws. A toast is then shown
                // and the method returns false.
                activity.startActivity(mIntent);
                return true;
            } catch (Exception e) {
                ToastUtils.show("抱歉！本地没有安装应用商店");
            }
        }
        return false;
    }
}
