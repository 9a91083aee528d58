/*
 * Stand-in for the old WeChat SDK's SendAuth (com.tencent.mm.sdk.openapi, served by no registry):
 * the log-in request (scope, state) and its answer, whose code the app's server trades for the
 * WeChat account. The stand-in IWXAPI answers with code WXAPIFactory.AUTH_CODE ("wx-code-<openid>").
 */
package com.tencent.mm.sdk.openapi;

public final class SendAuth {

    public static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        public String scope;

        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {

        public String code;

        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
