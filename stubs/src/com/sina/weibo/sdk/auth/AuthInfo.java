/*
 * Stand-in for the Weibo SDK's AuthInfo (the Weibo sign-in SDK is served by no registry): it takes
 * the app key, redirect URL and scopes the app asks for and keeps none: no Weibo server is asked.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
