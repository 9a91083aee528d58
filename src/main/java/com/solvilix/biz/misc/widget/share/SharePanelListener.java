package com.solvilix.biz.misc.widget.share;

/**
 * What a SharePanel offers and where a tap goes. Item codes: 0 WeChat friends, 1 Qzone, 2 Weibo,
 * 3 WeChat moments (timeline).
 */
public interface SharePanelListener {

    boolean isWechatHidden();

    boolean isQzoneHidden();

    boolean isWechatTimelineHidden();

    boolean isWeiboHidden();

    void onShareItemSelected(int itemCode);
}
