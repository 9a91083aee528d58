/*
 * Stand-in for the WeChat SDK's IWXAPI (the old WeChat SDK, com.tencent.mm.sdk, is served by no
 * registry). The stand-in made by WXAPIFactory behaves as described there: no WeChat app is
 * installed, yet an auth request is answered through the app's wxapi.WXEntryActivity.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
