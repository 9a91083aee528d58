/*
 * Stand-in for the Weibo SDK's SsoHandler (the Weibo sign-in SDK is served by no registry). It
 * stands for the Weibo app's sign-in service, so isWeiboAppInstalled() answers true; there is no
 * Weibo server, so an authorization (web or client SSO) is granted at once, before the call returns, as if the user
 * had approved it: the listener's onComplete gets access_token "wb-token-<uid>", uid UID and
 * expires_in EXPIRES_IN (seconds). The stub server's /social/complete/weibo/ accepts exactly the
 * tokens of that form. authorizeCallBack has nothing to finish, since no Weibo screen is opened.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    /** The Weibo user the stand-in signs in as. */
    public static final String UID = "10001";

    /** The token's lifetime handed back, in seconds (30 days). */
    public static final String EXPIRES_IN = "2592000";

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public boolean isWeiboAppInstalled() {
        return true;
    }

    /** The stand-in's app approves at once, as the web way does. */
    public void authorizeClientSso(WeiboAuthListener listener) {
        authorizeWeb(listener);
    }

    public void authorizeWeb(WeiboAuthListener listener) {
        if (listener == null) {
            return;
        }
        Bundle values = new Bundle();
        values.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, "wb-token-" + UID);
        values.putString(Oauth2AccessToken.KEY_UID, UID);
        values.putString(Oauth2AccessToken.KEY_EXPIRES_IN, EXPIRES_IN);
        listener.onComplete(values);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
