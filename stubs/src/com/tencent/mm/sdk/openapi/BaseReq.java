/*
 * Stand-in for the WeChat SDK's BaseReq (the old WeChat SDK, com.tencent.mm.sdk, is served by no
 * registry): a request the app sends to WeChat, tagged with the app's transaction string.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
