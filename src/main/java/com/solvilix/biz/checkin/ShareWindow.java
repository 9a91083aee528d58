/*
 * Builds a share sheet inside the activity's content FrameLayout and slides it up or down by
 * animating its vertical translation between 600 pixels and 0. Taps on the WeChat, Weibo and Qzone
 * icons go to an optional ShareWindowListener, and a tap outside the sheet hides it. The sheet
 * also tracks whether shares go out as a link or an image: linkMode starts from ShareTypePrefs, is
 * overwritten by the server's value once fetchShareType answers, and each user toggle is written
 * to the prefs and sent to the server.
 */
package com.solvilix.biz.checkin;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.api.checkin.CheckinApiService;
import com.solvilix.api.checkin.model.CheckinShareType;
import com.solvilix.base.http.HttpUrlBuilder;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.biz.checkin.prefs.ShareTypePrefs;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.web.SolvilixWebPageActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShareWindow {
    private SnapshotFeedbackActivity activity;
    private LinearLayout container;
    private View shareView;
    private ShareWindowListener shareListener;
    private TextView shareTypeText;
    private boolean linkMode;

    public ShareWindow(Activity activity) {
        // The activity must be a SnapshotFeedbackActivity, or this cast throws ClassCastException.
        this.activity = (SnapshotFeedbackActivity) activity;
        Window window = activity.getWindow();
        ViewGroup viewGroup = (ViewGroup) window.getDecorView();
        FrameLayout snapshotRoot = (FrameLayout) viewGroup.findViewById(android.R.id.content);
        // Inflating against the content root without attaching gives the view
        // FrameLayout.LayoutParams, which the cast below depends on.
        shareView = activity.getLayoutInflater().inflate(R.layout.biz_layout_share_window, snapshotRoot, false);
        container = (LinearLayout) shareView.findViewById(R.id.share_window_container);
        View shareWindowOutsizeView = shareView.findViewById(R.id.share_window_outside);
        View shareWindowWechatLayout = shareView.findViewById(R.id.share_window_wechat_container);
        View shareWindowQzoneLayout = shareView.findViewById(R.id.share_window_qzone_container);
        ImageView shareWindowWechatImg = (ImageView) shareView.findViewById(R.id.share_window_wechat_img);
        ImageView shareWindowWeiboImg = (ImageView) shareView.findViewById(R.id.share_window_weibo_img);
        ImageView shareWindowQzoneImg = (ImageView) shareView.findViewById(R.id.share_window_qzone_img);
        TextView shareDetailText = (TextView) shareView.findViewById(R.id.share_window_detail_text);
        shareTypeText = (TextView) shareView.findViewById(R.id.share_type);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shareView.getLayoutParams();
        // Gravity.BOTTOM pins the sheet to the bottom edge; the translation below then moves it
        // out of view.
        params.gravity = Gravity.BOTTOM;
        snapshotRoot.addView(shareView, params);
        // Starts at the same 600-pixel offset and hidden state that hide() leaves, so the first
        // show() slides it in from below.
        shareView.setTranslationY(600);
        shareView.setVisibility(View.GONE);
        // The locally stored mode is shown at once; fetchShareType at the end of the constructor
        // may replace it when the server replies.
        linkMode = ShareTypePrefs.isShareEnabled(this.activity);
        updateShareIcon(linkMode);

        shareWindowOutsizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        shareWindowWechatImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareListener != null) {
                    shareListener.onWechatClick();
                }
            }
        });

        shareWindowWeiboImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareListener != null) {
                    shareListener.onWeiboClick();
                }
            }
        });

        shareWindowQzoneImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareListener != null) {
                    shareListener.onQzoneClick();
                }
            }
        });

        shareTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the mode; a toast names the new one before the icon, the prefs, the server
                // and the listener are updated.
                linkMode = linkMode ? false : true;
                if (linkMode) {
                    ShareWindow.this.activity.toast("分享链接到朋友圈");
                } else {
                    ShareWindow.this.activity.toast("分享图片到朋友圈");
                }
                updateShareIcon(linkMode);
                saveShareType(linkMode);
                if (shareListener != null) {
                    shareListener.onShareTypeChanged(linkMode);
                }
            }
        });

        shareDetailText.setText("查看分享奖励方案");
        shareDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The relative help path is turned into an absolute URL by HttpUrlBuilder and
                // opened in the in-app web page activity.
                String shareUrl = "/checkin/share/help/";
                shareUrl = HttpUrlBuilder.getAbsoluteUrl(shareUrl);
                Intent intent = SolvilixWebPageActivity.createIntent(activity, shareUrl);
                activity.startActivity(intent);
            }
        });

        // Asynchronous; its result arrives after the constructor returns and overwrites linkMode
        // and the icon.
        fetchShareType();
    }

    public void setShareListener(ShareWindowListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Becomes visible as soon as the slide starts; clickable is off while the sheet moves and is
     * set back on when the animation ends or is cancelled.
     */
    public void show() {
        shareView.animate()
                .translationY(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        shareView.setVisibility(View.VISIBLE);
                        shareView.setClickable(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        shareView.setClickable(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        shareView.setClickable(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    /**
     * Becomes GONE only after the slide ends or is cancelled, so the sheet stays drawn while
     * moving out; clickable is restored either way.
     */
    public void hide() {
        shareView.animate()
                .translationY(600)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        shareView.setClickable(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        shareView.setVisibility(View.GONE);
                        shareView.setClickable(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        shareView.setVisibility(View.GONE);
                        shareView.setClickable(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    /**
     * Writes the mode to the prefs and the field first, then posts it to the server; the reply
     * goes to an empty handler, so it changes nothing here, and failures get SBRespHandler's
     * default handling.
     */
    private void saveShareType(boolean linkMode) {
        // 1 = link, 0 = image
        int shareType = linkMode ? 1 : 0;
        ShareTypePrefs.setShareType(activity, shareType);
        this.linkMode = linkMode;
        CheckinApiService.getInstance(activity)
                .updateCheckinShareType(shareType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<CheckinShareType>bindLifecycle())
                .subscribe(new SBRespHandler<CheckinShareType>() {
                    @Override
                    public void onSuccess(CheckinShareType data) {
                        handleShareType(data);
                    }

                    public void handleShareType(CheckinShareType data) {}
                });
    }

    /**
     * Stores the server's isLink in the prefs and then reads linkMode back through isShareEnabled,
     * so the field follows the prefs' interpretation; onShareTypeChanged is not called for this
     * change.
     */
    private void fetchShareType() {
        CheckinApiService.getInstance(activity)
                .fetchCheckinShareType()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<CheckinShareType>bindLifecycle())
                .subscribe(new SBRespHandler<CheckinShareType>() {
                    @Override
                    public void onSuccess(CheckinShareType data) {
                        handleShareType(data);
                    }

                    public void handleShareType(CheckinShareType data) {
                        ShareTypePrefs.setShareType(activity, data.isLink);
                        linkMode = ShareTypePrefs.isShareEnabled(activity);
                        updateShareIcon(linkMode);
                    }
                });
    }

    /**
     * The mode's icon is drawn at the right of the share-type text; passing null for the other
     * sides clears them.
     */
    private void updateShareIcon(boolean linkMode) {
        if (linkMode) {
            Drawable d1 = activity.getResources().getDrawable(R.drawable.biz_icon_share_type_link);
            shareTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null, d1, null);
        } else {
            Drawable d2 = activity.getResources().getDrawable(R.drawable.biz_icon_share_type_img);
            shareTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null, d2, null);
        }
    }

    /**
     * Reflects the last toggle or the last server reply, whichever came later.
     */
    public boolean isLinkMode() {
        return linkMode;
    }

    /**
     * Receives the sheet's taps; every call site checks for a null listener, so none has to be
     * set.
     */
    public interface ShareWindowListener {
        public void onWeiboClick();
        public void onWechatClick();
        public void onQzoneClick();
        public void onShareTypeChanged(boolean linkMode);
    }
}
