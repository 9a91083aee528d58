package com.solvilix.biz.misc.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * The share menu of a page: Weibo, WeChat friends, WeChat Moments, Qzone and, when asked for, copy
 * link. Each channel shows only while it is set visible; a tap calls the matching on* method.
 */
public abstract class ShareMenuController {

    private static final int ITEM_WEIBO = 1;
    private static final int ITEM_WECHAT = 2;
    private static final int ITEM_MOMENTS = 3;
    private static final int ITEM_QZONE = 4;
    private static final int ITEM_COPY_LINK = 5;

    private final Activity activity;
    private final boolean copyLink;

    private boolean weiboVisible = true;
    private boolean wechatVisible = true;
    private boolean momentVisible = true;
    private boolean qzoneVisible = true;

    /**
     * copyLink: whether the menu ends with a "copy link" item.
     */
    public ShareMenuController(Activity activity, boolean copyLink) {
        this.activity = activity;
        this.copyLink = copyLink;
    }

    public void setWeiboVisible(Context context, boolean visible) {
        weiboVisible = visible;
    }

    public void setWechatVisible(Context context, boolean visible) {
        wechatVisible = visible;
    }

    public void setMomentVisible(boolean visible) {
        momentVisible = visible;
    }

    public void setQzoneVisible(Context context, boolean visible) {
        qzoneVisible = visible;
    }

    /**
     * Opens the menu under anchor (the window's content when there is no anchor view, e.g. an
     * action item folded into the overflow).
     */
    public void show(View anchor) {
        if (anchor == null) {
            anchor = activity.getWindow().getDecorView();
        }
        PopupMenu popup = new PopupMenu(activity, anchor);
        Menu menu = popup.getMenu();
        if (weiboVisible) {
            menu.add(Menu.NONE, ITEM_WEIBO, ITEM_WEIBO, "新浪微博");
        }
        if (wechatVisible) {
            menu.add(Menu.NONE, ITEM_WECHAT, ITEM_WECHAT, "微信好友");
        }
        if (momentVisible) {
            menu.add(Menu.NONE, ITEM_MOMENTS, ITEM_MOMENTS, "微信朋友圈");
        }
        if (qzoneVisible) {
            menu.add(Menu.NONE, ITEM_QZONE, ITEM_QZONE, "QQ空间");
        }
        if (copyLink) {
            menu.add(Menu.NONE, ITEM_COPY_LINK, ITEM_COPY_LINK, "复制链接");
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case ITEM_WEIBO:
                        onShareWeibo();
                        return true;
                    case ITEM_WECHAT:
                        onShareWechat();
                        return true;
                    case ITEM_MOMENTS:
                        onShareMoments();
                        return true;
                    case ITEM_QZONE:
                        onShareQzone();
                        return true;
                    case ITEM_COPY_LINK:
                        onCopyLink();
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    public abstract void onShareWeibo();

    public abstract void onShareWechat();

    public abstract void onShareMoments();

    public abstract void onShareQzone();

    public void onCopyLink() {
    }
}
