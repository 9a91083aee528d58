/*
 * Builds Weibo's web share URL from the share extras and opens it in SolvilixWebPageActivity, then
 * closes. putShareData and shareText are also used by WeiboAppShareActivity, so both share
 * activities agree on the extra keys and the post text.
 */
package com.solvilix.biz.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solvilix.biz.web.SolvilixWebPageActivity;

import org.apache.commons.lang.StringUtils;

/**
 * Shares to Weibo without the Weibo app: opens Weibo's web share page, filled with the share's
 * text, link and picture, in the in-app web page.
 */
public class WeiboWebShareActivity extends Activity {

    private static final String WEB_SHARE_URL = "https://service.weibo.com/share/share.php";

    public static Intent createIntent(Context context, ShareData shareData) {
        Intent intent = new Intent(context, WeiboWebShareActivity.class);
        putShareData(intent, shareData);
        return intent;
    }

    /**
     * Stores each ShareData field under its own extra key; the share activities read these keys
     * back from the launching intent.
     */
    static void putShareData(Intent intent, ShareData shareData) {
        intent.putExtra("share_type", shareData.shareType);
        intent.putExtra("title", shareData.title);
        intent.putExtra("summary", shareData.summary);
        intent.putExtra("target_url", shareData.targetUrl);
        intent.putExtra("image_url", shareData.imageUrl);
        intent.putExtra("checkin_id", shareData.checkinId);
    }

    /** The text of the post: title and summary, without repeating a summary equal to the title. */
    static String shareText(Intent intent) {
        // trimToEmpty turns a missing extra into "", so the checks below never see null.
        String title = StringUtils.trimToEmpty(intent.getStringExtra("title"));
        String summary = StringUtils.trimToEmpty(intent.getStringExtra("summary"));
        // Title "Hi" with summary "Hi", or with a blank summary, gives just "Hi".
        if (StringUtils.isBlank(summary) || StringUtils.equals(title, summary)) {
            return title;
        }
        // Title "T" with summary "S" gives "T S"; a blank title with summary "S" gives "S".
        return StringUtils.isBlank(title) ? summary : title + " " + summary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // appendQueryParameter percent-encodes the text, so spaces and non-ASCII characters
        // survive in the URL.
        Uri.Builder builder = Uri.parse(WEB_SHARE_URL).buildUpon()
                .appendQueryParameter("title", shareText(intent));
        String targetUrl = intent.getStringExtra("target_url");
        // A blank link or picture adds no parameter at all rather than an empty one.
        if (StringUtils.isNotBlank(targetUrl)) {
            builder.appendQueryParameter("url", targetUrl);
        }
        String imageUrl = intent.getStringExtra("image_url");
        if (StringUtils.isNotBlank(imageUrl)) {
            builder.appendQueryParameter("pic", imageUrl);
        }
        startActivity(SolvilixWebPageActivity.createIntent(this, builder.build().toString()));
        // This activity only forwards to the web page and is not kept in the back stack.
        finish();
    }
}
