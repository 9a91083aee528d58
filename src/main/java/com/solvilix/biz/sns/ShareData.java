package com.solvilix.biz.sns;

import android.graphics.Bitmap;

/**
 * Holds one share request, built by SnsShareRouter and passed to the share activities.
 */
public class ShareData {

    // 分享类型：积维分享为 2，其他为 1
    public int shareType;

    // 分享的图片
    public Bitmap image;

    // 图片的 url 链接
    public String imageUrl;

    public String title;

    public String targetUrl;

    public String summary;

    // 只有 shareType == 2，积维id
    public long checkinId;

}
