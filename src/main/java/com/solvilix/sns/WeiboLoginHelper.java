/*
 * Wraps the Weibo SDK's SsoHandler for one activity. The constructor builds AuthInfo from the app
 * key, the SDK's default redirect URL and a fixed scope list. loginWithWeibo uses app SSO when the
 * Weibo app is installed and web authorization otherwise. The host activity must pass its
 * onActivityResult to authorizeCallBack so the SDK can deliver the result. AuthListener saves a
 * valid token through AccessTokenKeeper and then hands the raw bundle on to the caller's listener.
 */
package com.solvilix.sns;

import android.content.Intent;
import android.os.Bundle;

import com.solvilix.app.BaseActivity;
import com.solvilix.app.BaseActivityHelper;
import com.solvilix.http.APIClient;
import com.solvilix.util.WeiboUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboLoginHelper<T extends APIClient> extends BaseActivityHelper<T> {

    private SsoHandler mSsoHandler;
    /**
     * May be null, in which case every authorization callback is dropped after the token handling.
     */
    private OnWeiboAuthListener mOnWeiboAuthListener;

    public interface OnWeiboAuthListener {
        void onComplete(Bundle values);

        void onCancel();

        void onWeiboException(WeiboException e);
    }

    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            // The token is saved only when isSessionValid is true, but the caller's onComplete
            // still receives the bundle in either case, so it must check validity itself.
            if (accessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(c.getApplicationContext(), accessToken);
            }
            if (mOnWeiboAuthListener != null) {
                mOnWeiboAuthListener.onComplete(values);
            }
        }

        @Override
        public void onCancel() {
            if (mOnWeiboAuthListener != null) {
                mOnWeiboAuthListener.onCancel();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            if (mOnWeiboAuthListener != null) {
                mOnWeiboAuthListener.onWeiboException(e);
            }
        }
    }

    public WeiboLoginHelper(BaseActivity<T> activity, OnWeiboAuthListener listener) {
        super(activity);
        mOnWeiboAuthListener = listener;
        // The scope string is a comma-separated list of Weibo permissions requested at
        // authorization time.
        AuthInfo authInfo = new AuthInfo(activity, WeiboUtil.getAppKey(activity), "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,"
                        + "statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(activity, authInfo);
    }

    public boolean isInstalled() {
        return mSsoHandler.isWeiboAppInstalled();
    }

    /**
     * A new AuthListener is created for each call, and every one forwards to the same
     * mOnWeiboAuthListener.
     */
    public void loginWithWeibo() {
        if (mSsoHandler.isWeiboAppInstalled()) {
            mSsoHandler.authorizeClientSso(new AuthListener());
        } else {
            mSsoHandler.authorizeWeb(new AuthListener());
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data){
        if (mSsoHandler != null){
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
