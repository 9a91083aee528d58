/*
 * Full-screen dialog for sharing content to WeChat chat, WeChat Moments, Weibo or Qzone, taking
 * all content and callbacks from a ShareProvider that must be set before a tap. The three image
 * targets take the provider's bitmap, write it as a PNG into the snapshot directory on an io
 * thread, turn it into a share image, and pass that file to the target on the main thread. Qzone
 * instead shares text and links directly. Any tap, including on the background, dismisses the
 * dialog.
 */
package com.solvilix.biz.quote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.solvilix.api.common.ShareUrls;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.ui.ToastUtils;
import com.solvilix.biz.common.util.FileUtils;
import com.solvilix.biz.common.util.SnapshotDir;
import com.solvilix.biz.misc.image.ShareImageBuilder;
import com.solvilix.biz.quote.R;
import com.solvilix.biz.sns.QqShare;
import com.solvilix.biz.sns.SnsShareRouter;
import com.solvilix.biz.sns.WxShare;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Share type codes passed to shareImage and compared again in its onNext to choose the target.
     */
    private static int SHARE_WEIBO = 1;
    private static int SHARE_WECHAT_MOMENTS = 2;
    private static int SHARE_WECHAT = 3;

    private ShareProvider provider;
    /**
     * Only shareToWeibo fills this; it is read later, once the image is built, for the Weibo
     * share.
     */
    private String shareText = "";

    public ShareDialog(Context context) {
        super(context, R.style.SolvilixBase_Dialog_NoTitle);
    }

    public void setProvider(ShareProvider provider) {
        this.provider = provider;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_quote_layout_daily_quote_share);
        // The content root listens too, so a tap outside the icons reaches onClick and only
        // dismisses.
        findViewById(android.R.id.content).setOnClickListener(this);
        findViewById(R.id.img_share_dialog_wechat).setOnClickListener(this);
        findViewById(R.id.img_share_dialog_wechat_moments).setOnClickListener(this);
        findViewById(R.id.img_share_dialog_weibo).setOnClickListener(this);
        findViewById(R.id.img_share_dialog_qzone).setOnClickListener(this);
    }

    @Override public void show() {
        super.show();
        // -1 is MATCH_PARENT, so the window spans the full screen width and height.
        getWindow().setLayout(-1, -1);
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.img_share_dialog_wechat) {
            shareToWechat();
        } else if (v.getId() == R.id.img_share_dialog_wechat_moments) {
            shareToWechatMoments();
        } else if (v.getId() == R.id.img_share_dialog_weibo) {
            shareToWeibo();
        } else if (v.getId() == R.id.img_share_dialog_qzone) {
            shareToQzone();
        }
        // Dismissal follows right after a share starts; shareImage continues asynchronously and
        // uses only the provider, not this dialog's views.
        dismiss();
    }

    private void shareToWechat() {
        if (provider != null) {
            // registerWx returning false is treated as WeChat missing; the toast asks the user to
            // install it and nothing is shared.
            if (!WxShare.registerWx(provider.getActivity())) {
                ToastUtils.show("请先安装微信后再分享");
                return;
            }
            Bitmap bitmap = provider.getBitmap();
            // A null bitmap is reported to the provider instead of sharing.
            if (bitmap != null) {
                shareImage(bitmap, SHARE_WECHAT);
            } else {
                provider.onBitmapMissing();
            }
        }
    }

    private void shareToWechatMoments() {
        if (provider != null) {
            if (!WxShare.registerWx(provider.getActivity())) {
                ToastUtils.show("请先安装微信后再分享");
                return;
            }
            Bitmap bitmap = provider.getBitmap();
            if (bitmap != null) {
                shareImage(bitmap, SHARE_WECHAT_MOMENTS);
            } else {
                provider.onBitmapMissing();
            }
        }
    }

    private void shareToWeibo() {
        if (provider != null) {
            Bitmap bitmap = provider.getBitmap();
            // Read at tap time and stored so the Weibo share in onNext, which runs after the image
            // is built, can use it.
            shareText = provider.getShareText();
            if (bitmap != null) {
                shareImage(bitmap, SHARE_WEIBO);
            } else {
                provider.onBitmapMissing();
            }
        }
    }

    private void shareToQzone() {
        if (provider != null) {
            String text = provider.getShareText();
            // Qzone needs no bitmap: the text, the provider's qzone URL and getShareContent go to
            // QqShare in that order.
            String article = provider.getShareUrls().qzone;
            String url = provider.getShareContent();
            SnapshotFeedbackActivity activity = provider.getActivity();
            QqShare.getInstance().shareToQzone(activity, "示例应用", text, article, url);
        }
    }

    /**
     * Requires a provider with a live activity. beforeShare always runs first. onShareFinished
     * runs from onNext or onError.
     */
    private void shareImage(final Bitmap bitmap, final int shareType) {
        // With no provider or activity nothing happens, and neither beforeShare nor
        // onShareFinished is called.
        if (provider != null && provider.getActivity() != null) {
            provider.beforeShare();
            // beforeShare runs on the calling thread; subscribeOn moves the flatMap body onto
            // Schedulers.io, and observeOn brings results back to the main thread.
            Observable.just(bitmap)
                    .flatMap(new Func1() {
                        @Override public Object call(Object bitmap) {
                            return buildImageObservable((Bitmap) bitmap);
                        }
                        public Observable<File> buildImageObservable(Bitmap bitmap) {
                            // Clears earlier snapshots so only the file saved next stays; a write
                            // failure throws from saveBitmapToFile and reaches onError.
                            FileUtils.deleteDirectoryContents(SnapshotDir.getDir());
                            String path = saveBitmapToFile(bitmap);
                            File file = new File(path);
                            return ShareImageBuilder.with(provider.getActivity()).file(file).build();
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(provider.getActivity().<File>bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                    .subscribe(new Observer() {
                        // Also follows a normal onNext; when the activity is destroyed first,
                        // bindUntilEvent ends the stream here, and onShareFinished is then never
                        // called.
                        @Override public void onCompleted() { }
                        // Errors show a message and onShareFinished is still called.
                        @Override public void onError(Throwable e) {
                            ToastUtils.show("分享失败");
                            provider.onShareFinished();
                        }
                        @Override public void onNext(Object file) {
                            shareFile((File) file);
                        }
                        public void shareFile(File file) {
                            ShareUrls shareUrls = provider.getShareUrls();
                            // Chat and Moments use the same call and differ only in the last flag,
                            // true for chat and false for Moments; both attach the provider's
                            // wechat URL.
                            if (shareType == SHARE_WECHAT) {
                                WxShare.getInstance().shareImageFileWithWebpage(file.getAbsolutePath(), "", shareUrls.wechat, true);
                            } else if (shareType == SHARE_WECHAT_MOMENTS) {
                                WxShare.getInstance().shareImageFileWithWebpage(file.getAbsolutePath(), "", shareUrls.wechat, false);
                            } else if (shareType == SHARE_WEIBO) {
                                SnsShareRouter.shareImage(provider.getActivity(), file.getAbsolutePath(), shareText, shareUrls.weibo);
                            }
                            // Runs once the target call returns, not when the user finishes in the
                            // other app.
                            provider.onShareFinished();
                        }
                    });
        }
    }

    private String saveBitmapToFile(Bitmap bitmap) {
        // Files are named by the current millisecond; an existing file of that name is deleted so
        // the new PNG replaces it.
        String name = "" + System.currentTimeMillis();
        File file = new File(SnapshotDir.getDir(), name);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            // Checked exceptions are wrapped so they can leave the flatMap function; RxJava then
            // delivers them to onError, which shows the failure toast.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The path is returned only when writing succeeded.
        return file.getAbsolutePath();
    }

    /**
     * Supplies what the dialog shares and receives its progress: beforeShare before an image share
     * starts, onBitmapMissing when getBitmap returns null, and onShareFinished after an image
     * share is handed off or fails.
     */
    public interface ShareProvider {
        String getShareText();

        String getShareContent();

        ShareUrls getShareUrls();

        Bitmap getBitmap();

        SnapshotFeedbackActivity getActivity();

        void beforeShare();

        void onBitmapMissing();

        void onShareFinished();
    }
}
