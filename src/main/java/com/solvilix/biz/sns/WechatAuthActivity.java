package com.solvilix.biz.sns;

import android.content.Context;
import android.content.Intent;

import com.solvilix.base.http.HttpUrlBuilder;
import com.solvilix.base.http.cookiestore.CookieSyncManager;
import com.solvilix.biz.common.util.EventBusHelper;

/**
 * Signs in to the site with a WeChat auth code: the site's social page trades the code, opens a
 * session and redirects home; the session is then copied to the app and the screens waiting for it
 * are told (a SnsBaseActivity event).
 */
public class WechatAuthActivity extends OAuthWebActivity {

    private static final String URL_AUTH = "/social/complete/wechat/?code={code}&state={random}";

    public static Intent createIntent(Context context, String authCode) {
        Intent intent = new Intent(context, WechatAuthActivity.class);
        intent.putExtra("code", authCode);
        return intent;
    }

    @Override
    protected String getAuthUrl() {
        return HttpUrlBuilder.getAbsoluteUrl(URL_AUTH
                .replace("{code}", String.valueOf(getIntent().getStringExtra("code")))
                .replace("{random}", String.valueOf(System.currentTimeMillis())));
    }

    @Override
    protected void handleRedirect(String url) {
        CookieSyncManager.syncCookieToApp(this, url);
        EventBusHelper.post(new SnsBaseActivity());
        finish();
    }
}
