/*
 * Base activity for Weibo and Weixin login. onCreate creates the Weibo helper and the Weixin API
 * and registers a local receiver. A Weibo authorization returns through onActivityResult to the
 * helper, whose listener turns the token and uid into an intent. A Weixin authorization arrives as
 * a local broadcast whose "token" extra is used as the auth code. Both paths start
 * ThirdPartLoginActivity for a result, and its RESULT_OK finishes this activity with RESULT_OK.
 * mIsLoginWeiBo records which flow is running, so only Weibo results reach the helper.
 */
package com.solvilix.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.activity.ReaderActivity;
import com.solvilix.sns.ThirdPartLoginActivity;
import com.solvilix.sns.WeiboLoginHelper;
import com.solvilix.sns.WeixinTransactionUtil;
import com.solvilix.util.WeiXinUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 支持微博、微信第三方登录的基类。
 */
public class ReaderThirdPartLoginActivity extends ReaderActivity {


    /**
     * Null until initWeiboLoginComponent runs in onCreate; isWBAppInstalled guards that case.
     */
    private WeiboLoginHelper<ReaderClient> mWeiboLoginHelper;

    protected IWXAPI mIWXApi;

    /**
     * Handled only through LocalBroadcastManager, so the sender must be inside this app and use
     * this action.
     */
    private static final String WEIXIN_LOGIN_AUTH_ACTION = "weixin-login-auth";

    /**
     * Subclasses that use their own request codes must pick other values.
     */
    public static final int REQUEST_CODE_THIRD_PART_LOGIN = 33;

    private WeixinLoginAuthReceiver mWexinLoginAuthReceiver;

    // 是否是微博登录，true 则是，false 则是微信
    private boolean mIsLoginWeiBo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWeiboLoginComponent();
        initWeixinLoginComponent();

        mWexinLoginAuthReceiver = new WeixinLoginAuthReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WEIXIN_LOGIN_AUTH_ACTION);
        // Registered here and unregistered in onDestroy, so the receiver lasts exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mWexinLoginAuthReceiver,
                intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mWexinLoginAuthReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_THIRD_PART_LOGIN && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            if (mIsLoginWeiBo) {
                // The flag is cleared before delegating, so a later unrelated result is not handed
                // to the Weibo helper.
                mIsLoginWeiBo = false;
                mWeiboLoginHelper.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }


    protected void loginWithWeibo() {
        mIsLoginWeiBo = true;
        mWeiboLoginHelper.loginWithWeibo();
    }


    protected void loginWithWeixin() {
        // Clearing the flag stops a result that follows a Weixin attempt from being routed to the
        // Weibo helper.
        mIsLoginWeiBo = false;
        SendAuth.Req req = new SendAuth.Req();
        req.transaction = WeixinTransactionUtil.buildLoginTransaction();
        // The auth result comes back as a local broadcast handled by WeixinLoginAuthReceiver, not
        // through onActivityResult.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        mIWXApi.sendReq(req);
    }


    protected boolean isWXAppInstalled() {
        // Returns false instead of throwing when called before onCreate has created the API.
        return mIWXApi == null ? false : mIWXApi.isWXAppInstalled();
    }


    protected boolean isWBAppInstalled() {
        return mWeiboLoginHelper == null ? false : mWeiboLoginHelper.isInstalled();
    }

    private void initWeixinLoginComponent() {
        mIWXApi = WXAPIFactory.createWXAPI(this, WeiXinUtil.getAppId(this));
        mIWXApi.registerApp(WeiXinUtil.getAppId(this));
    }

    private void initWeiboLoginComponent() {
        mWeiboLoginHelper = new WeiboLoginHelper<ReaderClient>(this,
                new WeiboLoginHelper.OnWeiboAuthListener() {
                    @Override
                    public void onComplete(Bundle values) {
                        // Builds the access token from the bundle the helper passes on completion;
                        // its token and uid go to the intent.
                        Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                        jumpThirdPartLogin(mAccessToken);
                    }

                    @Override
                    public void onCancel() {
                        showToast("授权取消!");
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        showToast("授权失败: " + e.getMessage());
                    }
                });
    }

    private void jumpThirdPartLogin(Oauth2AccessToken mAccessToken) {
        // The Weibo path passes a token and uid; the String overload below passes the Weixin auth
        // code.
        Intent intent = ThirdPartLoginActivity.createWeiboIntent(this, mAccessToken.getToken(),
                mAccessToken.getUid());
        startActivityForResult(intent, REQUEST_CODE_THIRD_PART_LOGIN);
    }

    private void jumpThirdPartLogin(String authCode) {
        Intent intent = ThirdPartLoginActivity.createWeixinIntent(this, authCode);
        startActivityForResult(intent, REQUEST_CODE_THIRD_PART_LOGIN);
    }

    /**
     * wx login receiver
     *
     */
    private class WeixinLoginAuthReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WEIXIN_LOGIN_AUTH_ACTION.equals(action)) {
                // The "token" extra is forwarded as the Weixin auth code.
                String token = intent.getStringExtra("token");

                jumpThirdPartLogin(token);
            }
        }
    }
}
