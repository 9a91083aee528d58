package com.solvilix.sns;

import android.content.Context;
import android.graphics.Bitmap;

import com.solvilix.Config;
import com.solvilix.base.android.AppContextHolder;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shares a web page to WeChat: to a chat (toChat true) or to the moments timeline (false). The
 * screens offer it only when isWXAppInstalled answers true.
 */
public class WeixinSharing {

    private static WeixinSharing sInstance;

    public static synchronized WeixinSharing getInstance() {
        if (sInstance == null) {
            sInstance = new WeixinSharing();
        }
        return sInstance;
    }

    private static IWXAPI api(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), Config.WEIXIN_APP_ID);
        api.registerApp(Config.WEIXIN_APP_ID);
        return api;
    }

    public static boolean registerWeixin(Context context, String appId) {
        return WXAPIFactory.createWXAPI(context.getApplicationContext(), appId).registerApp(appId);
    }

    public static boolean isWXAppInstalled(Context context) {
        return api(context).isWXAppInstalled();
    }

    public boolean share(Context context, String title, String description, String url, boolean toChat) {
        return send(context, title, description, url, toChat, WeixinTransactionUtil.buildNormalTransaction(), null);
    }

    /**
     * As share, with a thumbnail picture for the message.
     */
    public boolean share(Bitmap thumb, String title, String description, String url, boolean toChat) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        return send(AppContextHolder.getContext(), title, description, url, toChat,
                WeixinTransactionUtil.buildNormalTransaction(), out.toByteArray());
    }

    /**
     * As share; the transaction names the check-in, so the answer can be matched to it.
     */
    public boolean checkinShare(Context context, String title, String description, String url,
                                long checkinId, boolean toChat) {
        return send(context, title, description, url, toChat,
                WeixinTransactionUtil.buildCheckinTransaction(checkinId), null);
    }

    private boolean send(Context context, String title, String description, String url,
                         boolean toChat, String transaction, byte[] thumbData) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        message.thumbData = thumbData;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = message;
        req.scene = toChat ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        return api(context).sendReq(req);
    }
}
