/*
 * Stand-in for the WeChat SDK's WXAPIFactory (the old WeChat SDK, com.tencent.mm.sdk, is served by
 * no registry). The IWXAPI it makes stands for WeChat's sign-in service:
 * - isWXAppInstalled() answers true, so the app offers WeChat; registerApp accepts any app id (null too).
 * - sendReq(SendAuth.Req), of either SendAuth package, answers at once as if the user had
 *   approved: it starts the app's own <package>.wxapi.WXEntryActivity with an answer (errCode 0,
 *   the request's transaction and state, code AUTH_CODE = "wx-code-<openid>"), which that
 *   activity reads with handleIntent. The stub server's /social/complete/wechat/ accepts exactly
 *   the codes of that form.
 * - Any other request (a share) is not sent: sendReq reports what it was handed to the log (tag
 *   TAG: scene, title, description, link or image) and answers false, as without WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

    /** The log tag of the share requests the stand-in was handed. */
    public static final String TAG = "WXAPI-stand-in";

    /** The WeChat account the stand-in signs in as. */
    public static final String OPENID = "20001";

    /** The auth code every approved log-in gets. */
    public static final String AUTH_CODE = "wx-code-" + OPENID;

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_code";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
    private static final String EXTRA_MODELMSG = "_wxapi_sendauth_resp_modelmsg";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context);
    }

    private static class StandInWXAPI implements IWXAPI {

        private final Context mContext;

        StandInWXAPI(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            String state;
            boolean modelmsg;
            if (req instanceof SendAuth.Req) {
                state = ((SendAuth.Req) req).state;
                modelmsg = false;
            } else if (req instanceof com.tencent.mm.sdk.modelmsg.SendAuth.Req) {
                state = ((com.tencent.mm.sdk.modelmsg.SendAuth.Req) req).state;
                modelmsg = true;
            } else {
                report(req);
                return false;
            }
            String pkg = mContext.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
            intent.putExtra(EXTRA_TYPE, req.getType());
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            intent.putExtra(EXTRA_CODE, AUTH_CODE);
            intent.putExtra(EXTRA_STATE, state);
            intent.putExtra(EXTRA_MODELMSG, modelmsg);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
            return true;
        }

        /** A share: what would have gone to WeChat, logged; nothing is sent. */
        private void report(BaseReq req) {
            if (!(req instanceof SendMessageToWX.Req)) {
                Log.i(TAG, "not sent (WeChat is not installed): request type " + req.getType());
                return;
            }
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            StringBuilder b = new StringBuilder("share not sent (WeChat is not installed): scene=")
                    .append(share.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session")
                    .append(" transaction=").append(share.transaction);
            if (share.message != null) {
                b.append(" title=").append(share.message.title)
                        .append(" description=").append(share.message.description)
                        .append(" thumb=").append(share.message.thumbData == null ? 0 : share.message.thumbData.length).append("B");
                if (share.message.mediaObject instanceof WXWebpageObject) {
                    b.append(" url=").append(((WXWebpageObject) share.message.mediaObject).webpageUrl);
                } else if (share.message.mediaObject instanceof WXImageObject) {
                    b.append(" image");
                }
            }
            Log.i(TAG, b.toString());
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null
                    || intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE) {
                return false;
            }
            BaseResp resp;
            if (intent.getBooleanExtra(EXTRA_MODELMSG, false)) {
                com.tencent.mm.sdk.modelmsg.SendAuth.Resp auth = new com.tencent.mm.sdk.modelmsg.SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
