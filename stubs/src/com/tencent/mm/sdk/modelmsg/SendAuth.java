/*
 * Stand-in for the newer WeChat SDK's SendAuth (com.tencent.mm.sdk.modelmsg, served by no
 * registry): the same log-in request and answer as com.tencent.mm.sdk.openapi.SendAuth, under the
 * package the newer screens import. The stand-in IWXAPI answers with code WXAPIFactory.AUTH_CODE.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;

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
