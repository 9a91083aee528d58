/*
 * Sends WeChat share requests through the static IWXAPI that registerWx creates and registers;
 * registerWx must run before any send method, since each one calls wxApi.sendReq. Each method
 * builds a WXMediaMessage (webpage, image or both), wraps it in a SendMessageToWX.Req with a
 * transaction id from WxTransactionIds, and targets chat when session is true or the timeline
 * otherwise. Non-checkin webpage shares also store their URL in WxEntryData.lastShareUrl.
 */
package com.solvilix.biz.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solvilix.biz.common.util.CornerColorResolver;
import com.solvilix.biz.common.util.GeneralUtils;
import com.solvilix.util.WeiXinUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.commons.lang.StringUtils;

public class WxShare {

    private static IWXAPI wxApi;

    private static WxShare instance = null;

    public static WxShare getInstance() {
        if (instance == null) {
            instance = new WxShare();
        }
        return instance;
    }

    public static boolean registerWx(Context context) {
        // The application context is used for both the app id lookup and the API, so no activity
        // is held; calling this again replaces wxApi.
        String appId = WeiXinUtil.getAppId(context.getApplicationContext());
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        wxApi.registerApp(appId);
        return wxApi.isWXAppInstalled();
    }

    public void shareWebpage(Context context, String title, String description, String webpageUrl, boolean session) {
        // The thumbnail is a drawable resource chosen for this context by CornerColorResolver,
        // decoded into a new Bitmap.
        int resId = CornerColorResolver.getCornerColor(context);
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), resId);
        sendWebpageWithImage(thumb, title, description, webpageUrl, session, null);
    }

    public void sendWebpageWithImage(Bitmap thumb, String title, String description, String webpageUrl, boolean session, Bitmap mediaImage) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        if (thumb != null && !thumb.isRecycled()) {
            // Scales to 150x150 and recycles the source when scaling produced a copy; a source
            // that is already 150x150 may come back unchanged and is kept. Callers must not reuse
            // a thumb they pass in.
            Bitmap newBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
            if (newBmp != thumb && !thumb.isRecycled()) {
                thumb.recycle();
            }
            // GeneralUtils encodes the scaled bitmap as JPEG bytes; a null or recycled thumb
            // leaves thumbData unset.
            msg.thumbData = GeneralUtils.bitmapToJpegBytes(newBmp, true);
        }

        if (mediaImage != null) {
            // A given mediaImage replaces the webpage object set in the constructor, so the
            // message goes out as an image.
            WXImageObject imageObject = new WXImageObject(mediaImage);
            msg.mediaObject = imageObject;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WxTransactionIds.normalTransactionId();
        req.message = msg;
        if (session) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        if (StringUtils.isNotBlank(webpageUrl)) {
            // Only a non-blank URL overwrites lastShareUrl; a blank one leaves the previous
            // share's URL in place.
            WxEntryData.lastShareUrl = webpageUrl;
        }
        wxApi.sendReq(req);
    }

    // 积维分享
    public void shareWebpageCheckin(Context context, String title, String description, String webpageUrl, long checkinId, boolean session) {
        int resId = CornerColorResolver.getCornerColor(context);
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), resId);
        sendWebpageCheckin(thumb, title, description, webpageUrl, checkinId, session);
    }

    /**
     * Unlike sendWebpageWithImage, the transaction id carries checkinId, no image object can be
     * attached and lastShareUrl is left unchanged.
     */
    public void sendWebpageCheckin(Bitmap thumb, String title, String description, String webpageUrl, long checkinId, boolean session) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        if (thumb != null) {
            Bitmap newBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
            if (newBmp != thumb && !thumb.isRecycled()) {
                thumb.recycle();
            }
            msg.thumbData = GeneralUtils.bitmapToJpegBytes(newBmp, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WxTransactionIds.checkinTransactionId(checkinId);
        req.message = msg;
        if (session) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        wxApi.sendReq(req);
    }

    public void sendImage(Bitmap imageBitmap, long checkinId, boolean session) {
        WXImageObject imgObj = new WXImageObject(imageBitmap);

        // An image-only message with no title, description or thumbnail; the checkin id still goes
        // into the transaction id.
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WxTransactionIds.checkinTransactionId(checkinId);
        req.message = msg;
        if (session) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        wxApi.sendReq(req);
    }

    public void shareImageFile(String filePath, long checkinId, boolean session) {
        // decodeFile returns null when the file is missing or cannot be decoded, and that null is
        // passed on to sendImage.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        sendImage(bitmap, checkinId, session);
    }

    public void shareImageFileWithWebpage(String filePath, String description, String webpageUrl, boolean session) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);

        WXImageObject imageObject = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The image object replaces the webpage given to the constructor, and no title is set;
        // webpageUrl is still recorded in lastShareUrl below.
        msg.mediaObject = imageObject;
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WxTransactionIds.normalTransactionId();
        req.message = msg;
        if (session) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        if (StringUtils.isNotBlank(webpageUrl)) {
            WxEntryData.lastShareUrl = webpageUrl;
        }
        wxApi.sendReq(req);
    }

}
