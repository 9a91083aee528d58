/*
 * Base for login screens that offer Weibo and WeChat sign-in. onCreate builds the Weibo auth
 * helper, registers the WeChat API under the app id and subscribes to the event bus, and onDestroy
 * unsubscribes. Weibo results arrive through onActivityResult and the auth callback, WeChat codes
 * arrive as a KeywordEvent, and either way the result becomes an intent for
 * ThirdPartAuthLoginActivity.
 */
package com.solvilix.biz.account.login;

import android.content.Intent;
import android.os.Bundle;

import com.solvilix.biz.common.BizActivity;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.misc.event.KeywordEvent;
import com.solvilix.biz.sns.WeiboAuth;
import com.solvilix.biz.sns.WxTransactionIds;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solvilix.util.WeiXinUtil;

public abstract class SnsLoginActivity extends BizActivity {

    private WeiboAuth weiboAuth;
    private IWXAPI wxApi;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWeiboAuth();
        registerWechat();
        EventBusHelper.register(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the Weibo helper and super is not called, so a
        // subclass that needs results must override this.
        weiboAuth.onActivityResult(requestCode, resultCode, data);
    }

    protected void loginWithWeibo() {
        weiboAuth.login();
    }

    protected void loginWithWechat() {
        // The progress dialog shown here is dismissed only when a KeywordEvent arrives in
        // onEventMainThread.
        showProgressDialog();
        SendAuth.Req req = new SendAuth.Req();
        req.transaction = WxTransactionIds.loginTransactionId();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        wxApi.sendReq(req);
    }

    protected boolean isWeiboInstalled() {
        // The null check covers calls made before onCreate has built the helper.
        return weiboAuth != null && weiboAuth.isWeiboAppInstalled();
    }

    private void registerWechat() {
        wxApi = WXAPIFactory.createWXAPI(this, WeiXinUtil.getAppId(this));
        wxApi.registerApp(WeiXinUtil.getAppId(this));
    }

    private void initWeiboAuth() {
        weiboAuth = new WeiboAuth(this, new WeiboAuth.AuthCallback() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                onWeiboAuthSuccess(accessToken);
            }

            @Override
            public void onCancel() {
                showToast("授权取消!");
            }

            @Override
            public void onException(WeiboException e) {
                showToast("授权失败: " + e.getMessage());
            }
        });
    }

    protected void onWeiboAuthSuccess(Oauth2AccessToken accessToken) {
        startActivity(ThirdPartAuthLoginActivity.createWeiboLoginIntent(this, accessToken.getToken(), accessToken.getUid()));
    }

    protected void onWechatCodeReceived(String code) {
        startActivity(ThirdPartAuthLoginActivity.createWechatLoginIntent(this, code));
    }

    /**
     * Any KeywordEvent posted while this activity is registered is treated as a WeChat
     * authorization code and opens the web login.
     */
    public void onEventMainThread(KeywordEvent event){
        dismissProgressDialog();
        String code = event.getKeyword();
        onWechatCodeReceived(code);
    }

}
