/*
 * Stand-in for the WeChat SDK's BaseResp (the old WeChat SDK, com.tencent.mm.sdk, is served by no
 * registry): WeChat's answer to a request, with the request's transaction string.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
    }

    public int errCode;

    public String transaction;

    public abstract int getType();
}
