package com.solvilix.biz.misc.share.widget;

/**
 * The same share sheet's listener under its other names (see
 * biz.misc.widget.share.SharePanelListener): target codes 0 WeChat, 1 Qzone, 2 Weibo, 3 moments.
 */
public interface SharePanelListener {

    boolean isWechatDisabled();

    boolean isQzoneDisabled();

    boolean isWeiboDisabled();

    boolean isMomentsDisabled();

    void onShareTargetClick(int shareTarget);
}
