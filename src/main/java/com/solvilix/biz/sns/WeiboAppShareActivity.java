/*
 * Hands a share to the installed Weibo app as a plain-text send and closes at once. The extras are
 * packed, and the post text built, by WeiboWebShareActivity's helpers, so the app and web share
 * paths read the same keys.
 */
package com.solvilix.biz.sns;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import org.apache.commons.lang.StringUtils;

/**
 * Shares to Weibo through the installed Weibo app: hands it the post's text and link to publish.
 */
public class WeiboAppShareActivity extends Activity {

    public static Intent createIntent(Context context, ShareData shareData) {
        Intent intent = new Intent(context, WeiboAppShareActivity.class);
        WeiboWebShareActivity.putShareData(intent, shareData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        String text = WeiboWebShareActivity.shareText(data);
        String targetUrl = data.getStringExtra("target_url");
        if (StringUtils.isNotBlank(targetUrl)) {
            // The app takes a single text field, so the link follows after a space: text "A" and
            // link "u" send "A u".
            text = text + " " + targetUrl;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // Pinning the package makes startActivity throw ActivityNotFoundException when the app is
        // missing, rather than offering other apps.
        send.setPackage("com.sina.weibo");
        send.putExtra(Intent.EXTRA_TEXT, text);
        try {
            startActivity(send);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "分享失败：未安装微博", Toast.LENGTH_SHORT).show();
        }
        // Finishes in both cases, so this screen-less activity never stays open.
        finish();
    }
}
