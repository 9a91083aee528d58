/*
 * Base activity that adds Weibo login through SnsLoginHelper and Weixin login through the Weixin
 * SDK. A Weixin login sends a SendAuth request, and its result comes back as a local broadcast
 * whose "token" extra opens ThirdPartLoginActivity. A Weibo login relies on onActivityResult
 * passing results to the helper while loginPending is set. When ThirdPartLoginActivity returns
 * RESULT_OK under THIRD_PART_LOGIN_REQUEST_CODE, this activity finishes with RESULT_OK.
 */
package com.solvilix.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.solvilix.community.sns.SnsLoginHelper;
import com.solvilix.community.sns.SnsUtils;
import com.solvilix.community.sns.ThirdPartLoginActivity;
import com.solvilix.util.WeixinUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ReaderThirdPartLoginActivity extends ReaderBaseActivity {

	/**
	 * The receiver filters on this action, so the broadcast sender must use the same string.
	 */
	private static final String WEIXIN_LOGIN_ACTION = "weixin-login-auth";
	public static final int THIRD_PART_LOGIN_REQUEST_CODE = 33;

	// 第三方api
	private SnsLoginHelper snsLoginHelper;
	protected IWXAPI wxApi;


	// 内部使用
	private WeixinLoginReceiver loginReceiver;

	// 单次登录请求的标志
	private boolean loginPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both APIs are ready before a subclass's onCreate continues, so subclasses can query
		// availability right after calling super.onCreate.
		initSnsHelper();
		initWeixinApi();

		loginReceiver = new WeixinLoginReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WEIXIN_LOGIN_ACTION);
		// Registered here and unregistered in onDestroy, so it also receives broadcasts while the
		// activity is in the background.
		LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 第三方登录完成, 设置回传数据, 结束登录界面
		if (requestCode == THIRD_PART_LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
			// Ends this screen as well, so its caller sees the login as complete.
			setResult(RESULT_OK);
			this.finish();

			// 激活的别的第三方登录api
		} else if (loginPending) {
			// Cleared before forwarding, so each pending Weibo login passes at most one result to
			// the helper.
			loginPending = false;
			snsLoginHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void startSnsLogin() {
		loginPending = true;
		snsLoginHelper.login();
	}

	protected void startWeixinLogin() {
		// The Weixin result arrives by broadcast, not onActivityResult, so no result should be
		// forwarded to the Weibo helper.
		loginPending = false;

		final SendAuth.Req req = new SendAuth.Req();
		// A fresh transaction id for each request.
		req.transaction = SnsUtils.buildTransaction();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_login";
		wxApi.sendReq(req);
	}

	protected boolean isWeixinAvailable() {
		// False when the API was not created or the Weixin app is not installed.
		return wxApi != null && wxApi.isWXAppInstalled();
	}

	protected boolean isSnsLoginAvailable() {
		return snsLoginHelper != null && snsLoginHelper.isAvailable();
	}


	//-- Logic--------

	private void initWeixinApi() {
		String appId = WeixinUtils.getAppId(this);
		wxApi = WXAPIFactory.createWXAPI(this, appId);
		// The app is registered with the same id the API was created with.
		wxApi.registerApp(appId);
	}

	private void initSnsHelper() {
		snsLoginHelper = new SnsLoginHelper(this, new SnsLoginCallback(this));
	}

	private void launchWeiboLogin(Oauth2AccessToken accessToken) {
		// Passes the Weibo token and uid on to the login screen, whose result comes back under
		// THIRD_PART_LOGIN_REQUEST_CODE.
		Intent intent = ThirdPartLoginActivity.createWeiboLoginIntent(this, accessToken.getToken(), accessToken.getUid());
		startActivityForResult(intent, THIRD_PART_LOGIN_REQUEST_CODE);
	}

	private void launchWeixinLogin(String code) {
		Intent intent = ThirdPartLoginActivity.createWeixinLoginIntent(this, code);
		startActivityForResult(intent, THIRD_PART_LOGIN_REQUEST_CODE);
	}

	// -- receiver流程--------------

	private class WeixinLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WEIXIN_LOGIN_ACTION.equals(action)) {
				// The "token" extra is passed on as the code for createWeixinLoginIntent.
				String token = intent.getStringExtra("token");
				launchWeixinLogin(token);
			}
		}
	}
}
