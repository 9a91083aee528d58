/*
 * Chooses the third-party login from the stored username's prefix: "wechat" starts WeChat login
 * and "weibo" starts Weibo login. Each success hands the token to AuthActivity and finishes this
 * page.
 */
package com.solvilix.biz.insurance.authentication.sns;

import android.os.Bundle;

import com.solvilix.biz.account.login.SnsLoginActivity;
import com.solvilix.biz.common.UserPreferences;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 三方登录的中间页面activity
 */
public class SNSActivity extends SnsLoginActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored username must be non-null. A name with neither prefix starts no login and
        // leaves the page open.
        String regId=UserPreferences.getUser(this).username;
        if (regId.startsWith("wechat")){
            loginWithWechat();
        }else if (regId.startsWith("weibo")){
            loginWithWeibo();
        }
    }

    @Override
    protected void onWeiboAuthSuccess(Oauth2AccessToken token) {
        // The Weibo path also forwards the uid, which the WeChat intent does not carry.
        startActivity(AuthActivity.createWeiboIntent(this,token.getToken(),token.getUid()));
        finish();
    }

    @Override
    protected void onWechatCodeReceived(String accessToken) {
        startActivity(AuthActivity.createWeixinIntent(this,accessToken));
        finish();
    }
}
