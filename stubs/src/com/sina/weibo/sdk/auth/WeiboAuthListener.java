/*
 * Stand-in for the Weibo SDK's WeiboAuthListener (the Weibo sign-in SDK is served by no registry):
 * the callback of an authorization, as the SDK declares it.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    /** values holds access_token, uid and expires_in (seconds), all as strings. */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
