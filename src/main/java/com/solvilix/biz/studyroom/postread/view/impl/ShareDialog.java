/*
 * Presents a full-screen dialog of share targets and a copy-link button, sending the chosen share
 * through the WeChat, Weibo or QQ helpers. All text, URLs and the host activity come from a
 * ShareProvider that is read at tap time, so setProvider must be called before the user taps any
 * target. Each click handler performs its action and the dialog then dismisses itself. The WeChat
 * paths load the thumbnail asynchronously, so their send completes after the dialog is gone.
 */
package com.solvilix.biz.studyroom.postread.view.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.R;
import com.solvilix.api.common.ShareUrls;
import com.solvilix.biz.common.ui.ToastUtils;
import com.solvilix.biz.common.util.CornerColorResolver;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.sns.QqShare;
import com.solvilix.biz.sns.SnsShareRouter;
import com.solvilix.biz.sns.WxShare;
import com.solvilix.biz.studyroom.common.model.StudyRoomShareText;

/**
 * Share channels (WeChat, Moments, Weibo, QZone) and copying the link, over a dimmed screen. Any
 * tap closes the dialog.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    public ShareDialog(Context context) {
        super(context, R.style.SolvilixBase_Dialog_NoTitle);
    }

    /**
     * Supplies the activity, share text and URLs; every handler dereferences it without a null
     * check.
     */
    private ShareProvider provider;

    public void setProvider(ShareProvider provider) {
        this.provider = provider;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_layout_studyroom_share);
        // A listener on the content root makes taps outside the icons reach onClick, which then
        // dismisses the dialog.
        findViewById(android.R.id.content).setOnClickListener(this);
        findViewById(R.id.img_share_dialog_wechat).setOnClickListener(this);
        findViewById(R.id.img_share_dialog_wechat_moments).setOnClickListener(this);
        findViewById(R.id.img_share_dialog_weibo).setOnClickListener(this);
        findViewById(R.id.img_share_dialog_qzone).setOnClickListener(this);
        findViewById(R.id.tv_share_dialog_copy_link).setOnClickListener(this);
    }

    @Override public void show() {
        super.show();
        // Applied after super.show() so the shown window is stretched to fill the screen, letting
        // the dimmed backdrop and its tap-to-close area cover all of it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.img_share_dialog_wechat) {
            shareWechat();
        } else if (v.getId() == R.id.img_share_dialog_wechat_moments) {
            shareWechatMoments();
        } else if (v.getId() == R.id.img_share_dialog_weibo) {
            shareWeibo();
        } else if (v.getId() == R.id.img_share_dialog_qzone) {
            shareQzone();
        } else if (v.getId() == R.id.tv_share_dialog_copy_link) {
            copyShareLink();
        }
        // Called right after the share call returns; the WeChat handlers have only started an
        // image load by then, so their sharing continues after dismissal.
        dismiss();
    }

    private void shareWechat() {
        final StudyRoomShareText st = provider.getShareText();
        final ShareUrls urls = provider.getShareUrls();
        // When registerWx returns false, nothing is sent and the user gets a toast asking them to
        // install WeChat first.
        if (WxShare.registerWx(provider.getActivity())) {
            int imageSize = 150;
            ImageLoader.loadBitmapSized(provider.getActivity(), st.friends.img, imageSize, imageSize, new ImageLoader.BitmapCallback() {
                @Override public void onBitmapReady(Bitmap bitmap) {
                    Bitmap b;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // 在白色底图上绘制原图
                        b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                        // Filling with white first means transparent pixels of the source come out
                        // white once the original is drawn on top at 0, 0.
                        b.eraseColor(Color.WHITE);
                        new Canvas(b).drawBitmap(bitmap, 0, 0, null);
                    } else {
                        // With no usable bitmap, a fallback image is decoded from app resources
                        // using the value CornerColorResolver returns as the resource id.
                        int color = CornerColorResolver.getCornerColor(provider.getActivity());
                        b = BitmapFactory.decodeResource(provider.getActivity().getResources(), color);
                    }
                    // Sends to a chat with the friends title and description; the true flag
                    // separates this from the moments send below, which passes false.
                    WxShare.getInstance()
                            .sendWebpageWithImage(b, st.friends.title, st.friends.content, urls.wechat, true, null);
                }
            });
        } else {
            ToastUtils.show("请先安装微信后再分享");
        }
    }

    private void shareWechatMoments() {
        final StudyRoomShareText st = provider.getShareText();
        final ShareUrls urls = provider.getShareUrls();
        if (WxShare.registerWx(provider.getActivity())) {
            int imageSize = 150;
            // Moments reuses the friends image but shares only the moments title, with an empty
            // description.
            ImageLoader.loadBitmapSized(provider.getActivity(), st.friends.img, imageSize, imageSize, new ImageLoader.BitmapCallback() {
                @Override public void onBitmapReady(Bitmap bitmap) {
                    Bitmap b;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // 在白色底图上绘制原图
                        b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                        b.eraseColor(Color.WHITE);
                        new Canvas(b).drawBitmap(bitmap, 0, 0, null);
                    } else {
                        int color = CornerColorResolver.getCornerColor(provider.getActivity());
                        b = BitmapFactory.decodeResource(provider.getActivity().getResources(), color);
                    }
                    WxShare.getInstance()
                            .sendWebpageWithImage(b, st.moments.title, "", urls.wechat, false, null);
                }
            });
        } else {
            ToastUtils.show("请先安装微信后再分享");
        }
    }

    private void shareWeibo() {
        StudyRoomShareText st = provider.getShareText();
        ShareUrls urls = provider.getShareUrls();
        // Weibo gets no image from this dialog; the router receives only the weibo text and URL.
        SnsShareRouter.share(provider.getActivity(), st.weibo.content, urls.weibo);
    }

    private void shareQzone() {
        StudyRoomShareText st = provider.getShareText();
        ShareUrls urls = provider.getShareUrls();
        Activity activity = provider.getActivity();
        // QZone receives the image URL directly, without the local download done in the WeChat
        // paths.
        QqShare.getInstance().shareToQzone(activity, st.qzone.title, st.qzone.content, urls.qzone, st.qzone.img);
    }

    private void copyShareLink() {
        ClipboardManager cm = (ClipboardManager) provider.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the general share URL with an empty clip label, then confirms with a toast.
        ClipData cd = ClipData.newPlainText("", provider.getShareUrls().solvilix);
        cm.setPrimaryClip(cd);
        ToastUtils.show("链接已复制到剪贴板");
    }

    /**
     * Implemented by the host screen; each getter is called when a target is tapped, not when the
     * dialog is built.
     */
    public interface ShareProvider {

        Activity getActivity();

        StudyRoomShareText getShareText();

        ShareUrls getShareUrls();
    }
}
