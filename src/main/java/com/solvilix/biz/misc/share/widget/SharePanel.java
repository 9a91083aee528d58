/*
 * Adapts this package's SharePanelListener to the base SharePanel's listener. Each hidden query
 * asks the matching disabled query, with moments answering for the WeChat timeline, and a selected
 * item's code is passed on unchanged.
 */
package com.solvilix.biz.misc.share.widget;

import android.app.Activity;

/**
 * biz.misc.widget.share.SharePanel for the callers that use this package's listener.
 */
public class SharePanel extends com.solvilix.biz.misc.widget.share.SharePanel {

    public SharePanel(Activity activity, final SharePanelListener listener) {
        // The listener is read on each call, so it must not be null.
        super(activity, new com.solvilix.biz.misc.widget.share.SharePanelListener() {
            @Override
            public boolean isWechatHidden() {
                return listener.isWechatDisabled();
            }

            @Override
            public boolean isQzoneHidden() {
                return listener.isQzoneDisabled();
            }

            @Override
            public boolean isWechatTimelineHidden() {
                return listener.isMomentsDisabled();
            }

            @Override
            public boolean isWeiboHidden() {
                return listener.isWeiboDisabled();
            }

            @Override
            public void onShareItemSelected(int itemCode) {
                listener.onShareTargetClick(itemCode);
            }
        });
    }
}
