/*
 * Builds one bottom-anchored, full-width dialog on the first show and reuses it on later shows.
 * Each show asks the listener again which of the four targets to hide, rebinds their views and
 * then displays the dialog. A tap on a target closes the dialog first, then maps the view id to
 * one of the public codes, and that code is all the listener receives.
 */
package com.solvilix.biz.misc.widget.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.solvilix.R;

/**
 * A share sheet at the bottom of the screen with the targets the listener doesn't hide; a tap
 * closes it and hands the target's code to the listener (see SharePanelListener).
 */
public class SharePanel implements View.OnClickListener {

    /**
     * Public item codes the caller switches on in onShareItemSelected, so they must stay equal to
     * the numbers SharePanelListener documents.
     */
    public static final int WECHAT = 0;
    public static final int QZONE = 1;
    public static final int WEIBO = 2;
    public static final int WECHAT_TIMELINE = 3;

    private final Activity activity;
    private final SharePanelListener listener;
    private Dialog dialog;

    public SharePanel(Activity activity, SharePanelListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        // Created only once and then kept, so dismiss hides the dialog without discarding it and a
        // show after a dismiss reuses the same views.
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.biz_layout_share_panel);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            // getWindow can return null, and then the dialog keeps its default placement and size.
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        // What is installed may change while the screen is open, so it is asked on every show.
        bind(R.id.share_panel_wechat, listener.isWechatHidden());
        bind(R.id.share_panel_moments, listener.isWechatTimelineHidden());
        bind(R.id.share_panel_weibo, listener.isWeiboHidden());
        bind(R.id.share_panel_qzone, listener.isQzoneHidden());
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Needs the dialog's content view, so it is only called from show after the dialog exists.
     * Setting the click listener on each show replaces it with the same one. A hidden item is
     * GONE, so the items left close up the gap.
     */
    private void bind(int id, boolean hidden) {
        View item = dialog.findViewById(id);
        item.setVisibility(hidden ? View.GONE : View.VISIBLE);
        item.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the listener hears of the tap, so a listener that opens another screen
        // or shows the panel again finds it closed; a view id matching none of the four still
        // closes the panel.
        dismiss();
        int id = v.getId();
        if (id == R.id.share_panel_wechat) {
            listener.onShareItemSelected(WECHAT);
        } else if (id == R.id.share_panel_qzone) {
            listener.onShareItemSelected(QZONE);
        } else if (id == R.id.share_panel_weibo) {
            listener.onShareItemSelected(WEIBO);
        } else if (id == R.id.share_panel_moments) {
            listener.onShareItemSelected(WECHAT_TIMELINE);
        }
    }
}
