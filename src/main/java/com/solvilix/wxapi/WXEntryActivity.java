package com.solvilix.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.solvilix.sns.WeixinTransactionUtil;
import com.solvilix.util.WeiXinUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's way back into the app: WeChat opens <package>.wxapi.WXEntryActivity with its answer to
 * a request the app sent. An approved log-in (transaction "weixinlogin ...") goes to the log-in
 * screen as the local broadcast "weixin-login-auth" with the auth code in "token". The screen shows
 * nothing and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * The action ReaderThirdPartLoginActivity listens for.
     */
    private static final String WEIXIN_LOGIN_AUTH_ACTION = "weixin-login-auth";

    private IWXAPI mIWXApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIWXApi = WXAPIFactory.createWXAPI(this, WeiXinUtil.getAppId(this), false);
        if (!mIWXApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!mIWXApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK
                && isTransaction(resp.transaction, WeixinTransactionUtil.WEIXIN_LOGIN_ACTION)) {
            Intent intent = new Intent(WEIXIN_LOGIN_AUTH_ACTION);
            intent.putExtra("token", ((SendAuth.Resp) resp).code);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }

    /**
     * A transaction is the action, a space and the time (see WeixinTransactionUtil).
     */
    private static boolean isTransaction(String transaction, String action) {
        return transaction != null && action.equals(transaction.split(" ")[0]);
    }
}
