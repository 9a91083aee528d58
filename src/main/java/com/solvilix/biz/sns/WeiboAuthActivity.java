package com.solvilix.biz.sns;

import android.content.Context;
import android.content.Intent;

import com.solvilix.base.http.HttpUrlBuilder;
import com.solvilix.base.http.cookiestore.CookieSyncManager;
import com.solvilix.biz.common.util.EventBusHelper;

/**
 * Signs in to the site with a Weibo token: the site's social page takes the token, opens a session
 * and redirects home; the session is then copied to the app and the screens waiting for it are told
 * (a SnsBaseActivity event).
 */
public class WeiboAuthActivity extends OAuthWebActivity {

    private static final String URL_AUTH = "/social/complete/weibo/?access_token={token}&uid={uid}&state={random}";

    public static Intent createIntent(Context context, String token, String uid) {
        Intent intent = new Intent(context, WeiboAuthActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("uid", uid);
        return intent;
    }

    @Override
    protected String getAuthUrl() {
        return HttpUrlBuilder.getAbsoluteUrl(URL_AUTH
                .replace("{token}", String.valueOf(getIntent().getStringExtra("token")))
                .replace("{uid}", String.valueOf(getIntent().getStringExtra("uid")))
                .replace("{random}", String.valueOf(System.currentTimeMillis())));
    }

    @Override
    protected void handleRedirect(String url) {
        CookieSyncManager.syncCookieToApp(this, url);
        EventBusHelper.post(new SnsBaseActivity());
        finish();
    }
}
