package com.solvilix.biz.insurance.authentication.sns;

import android.os.Bundle;

import com.solvilix.biz.account.login.SnsLoginActivity;
import com.solvilix.biz.common.UserManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 三方登录的中间页面activity
 */
public class SNSActivity extends SnsLoginActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The username prefix picks the provider. A name with neither prefix starts no
        // authorization.
        String regId=UserManager.getUser(this).username;
        if (regId.startsWith("wechat")){
            authWechat();
        }else if (regId.startsWith("weibo")){
            authWeibo();
        }
    }

    @Override
    protected void onWeiboAuthSuccess(Oauth2AccessToken token) {
        // Passes the token on to AuthActivity and finishes, so Back does not return to this
        // intermediate page.
        startActivity(AuthActivity.createWeiboIntent(this,token.getToken(),token.getUid()));
        finish();
    }

    @Override
    protected void onWechatAuthSuccess(String accessToken) {
        startActivity(AuthActivity.createWeixinIntent(this,accessToken));
        finish();
    }
}
