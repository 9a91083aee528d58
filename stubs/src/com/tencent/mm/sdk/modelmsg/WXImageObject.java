/*
 * Stand-in for the WeChat SDK's WXImageObject (com.tencent.mm.sdk.modelmsg, served by no
 * registry): a picture to share. It only keeps the bitmap.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public Bitmap bitmap;

    public WXImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
