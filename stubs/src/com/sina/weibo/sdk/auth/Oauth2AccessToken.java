/*
 * Stand-in for the Weibo SDK's Oauth2AccessToken (the Weibo sign-in SDK is served by no registry):
 * the token Weibo hands back, read from the authorization bundle (access_token, uid, expires_in in
 * seconds). The stand-in SsoHandler's tokens have the form "wb-token-<uid>", which is what the
 * stub server's /social/complete/weibo/ accepts.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    public static final String KEY_UID = "uid";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_EXPIRES_IN = "expires_in";

    private String mUid = "";
    private String mAccessToken = "";
    private long mExpiresTime = 0;

    /** The token in the bundle, or null when there is no bundle. */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.mAccessToken = bundle.getString(KEY_ACCESS_TOKEN, "");
        token.mUid = bundle.getString(KEY_UID, "");
        token.setExpiresIn(bundle.getString(KEY_EXPIRES_IN));
        return token;
    }

    /** A token is usable while it is there and has not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mAccessToken)
                && (mExpiresTime == 0 || System.currentTimeMillis() < mExpiresTime);
    }

    public String getToken() {
        return mAccessToken;
    }

    public String getUid() {
        return mUid;
    }

    /** When the token expires, in milliseconds since the epoch; 0 when unknown. */
    public long getExpiresTime() {
        return mExpiresTime;
    }

    private void setExpiresIn(String expiresIn) {
        if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
            try {
                mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
            } catch (NumberFormatException ignore) {
                mExpiresTime = 0;
            }
        }
    }
}
