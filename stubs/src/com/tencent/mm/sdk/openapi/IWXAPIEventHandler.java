/*
 * Stand-in for the WeChat SDK's IWXAPIEventHandler (the old WeChat SDK, com.tencent.mm.sdk, is
 * served by no registry): what the app's wxapi.WXEntryActivity implements to get WeChat's
 * requests and answers from IWXAPI.handleIntent.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
