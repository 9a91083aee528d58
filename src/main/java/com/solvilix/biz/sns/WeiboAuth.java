/*
 * Wraps the Weibo SDK SsoHandler to log a user in and keep the resulting token. The constructor
 * builds AuthInfo from the package-specific app key, a fixed redirect URL and a scope list.
 * login() then picks web auth or client SSO, and every SDK result goes through WeiboAuthCallback,
 * which saves a valid token before notifying the caller. The host activity must forward
 * onActivityResult here so that client SSO can finish.
 */
package com.solvilix.biz.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import com.solvilix.sns.AccessTokenKeeper;

import org.apache.commons.lang.StringUtils;

public class WeiboAuth {

    private SsoHandler ssoHandler;

    private Context context;

    private AuthCallback callback;

    public interface AuthCallback {
        void onComplete(Bundle values);
        void onCancel();
        void onException(WeiboException e);
    }

    private class WeiboAuthCallback implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken.isSessionValid()) {
                // Only a valid session is written, using the application context; the raw Bundle
                // goes to the caller either way, even when the token is invalid.
                AccessTokenKeeper.writeAccessToken(context.getApplicationContext(), accessToken);
            }
            if (callback != null) {
                callback.onComplete(values);
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            if (callback != null) {
                callback.onException(e);
            }
        }
    }

    public WeiboAuth(Activity activity, AuthCallback callback) {
        context = activity;
        this.callback = callback;
        // Scopes are joined into one comma-separated string with no spaces, such as
        // "email,direct_messages_read,...".
        AuthInfo authInfo = new AuthInfo(activity, AppKeys.getAppKey(activity),
                "https://api.weibo.com/oauth2/default.html",
                "email," +
                "direct_messages_read," +
                "direct_messages_write," +
                "friendships_groups_read," +
                "friendships_groups_write," +
                "statuses_to_me_read," +
                "follow_app_official_microblog," +
                "invitation_write");
        ssoHandler = new SsoHandler(activity, authInfo);
    }

    public boolean isWeiboAppInstalled() {
        return ssoHandler.isWeiboAppInstalled();
    }

    public void login() {
        // Decision order: an installed Weibo app reporting version 6.3.0 gets web auth; otherwise
        // an installed app gets client SSO, and no app means web auth.
        if (!loginViaWeb()) {
            if (ssoHandler.isWeiboAppInstalled()) {
                ssoHandler.authorizeClientSso(new WeiboAuthCallback());
            } else {
                ssoHandler.authorizeWeb(new WeiboAuthCallback());
            }
        }
    }

    private boolean loginViaWeb() {
        boolean loginViaWeb = false;
        try {
            // getPackageInfo throws when Weibo is absent; the exception is caught and false is
            // returned, so login() falls through to its own checks.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            String weiboVersion = packageInfo.versionName;
            if (StringUtils.equals(weiboVersion, "6.3.0")) {
                ssoHandler.authorizeWeb(new WeiboAuthCallback());
                loginViaWeb = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginViaWeb;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
