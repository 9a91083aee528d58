/*
 * Shows a single badge as a card. setBadge resets the card and uses the badge's status to choose
 * which image is loaded, whether it is grayscaled and which action area appears. For a deferred
 * badge, the achieve button calls takeBadge. On success it marks the badge attained, swaps the
 * button area for the share area, notifies the listener and plays a front-then-back image
 * animation. Attained badges fetch share info in the background, and the WeChat and Weibo actions
 * do nothing until that info is present. Every request and the tip popup's auto-dismiss timer go
 * into one CompositeSubscription, which is cleared when the view is detached.
 */
package com.solvilix.biz.badge;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.api.service.UserBadgeService;
import com.solvilix.biz.common.util.CornerColorResolver;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.common.model.BadgeShareInfo;
import com.solvilix.biz.common.model.UserBadge;
import com.solvilix.biz.sns.SnsShareRouter;
import com.solvilix.biz.sns.WxShare;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BadgeCardView extends FrameLayout implements View.OnClickListener {

    /**
     * Badge currently bound; the achieve callback compares against it to tell whether the card was
     * rebound while the request was running.
     */
    private UserBadge userBadge;
    /**
     * Stays null until a share-info or take request succeeds; both share actions return without
     * doing anything while it is null.
     */
    private BadgeShareInfo shareInfo;

    private Activity activity;
    /**
     * Collects every request and timer subscription so onDetachedFromWindow can cancel them
     * together.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private OnBadgeTakenListener badgeTakenListener;
    private AnimatorSet takenAnimator;
    /**
     * Created on the first tap of the info image and reused afterwards.
     */
    private PopupWindow tipPopup;
    /**
     * Auto-dismiss timer for the tip currently showing, replaced each time the tip is shown.
     */
    private Subscription tipSubscription;

    private TextView nameView;
    private TextView descriptionView;
    private TextView fakeNameView;
    private View obtainInfoContainer;
    private TextView obtainTipView;
    private BadgeImageView backImage;
    private BadgeImageView frontImage;
    private ProgressBar progressBar;
    private Button achieveButton;

    private LinearLayout shareContainer;
    private RelativeLayout achieveContainer;

    public BadgeCardView(Activity activity) {
        super(activity);
        this.activity = activity;
        // Inflates the layout with this view as parent, so the card is the layout's root
        // container.
        inflate(activity, R.layout.biz_layout_badge_cardview, this);
        bindViews(activity);
        initAnimator();
    }

    private void bindViews(Context context) {
        nameView = (TextView) findViewById(R.id.badge_name);
        descriptionView = (TextView) findViewById(R.id.badge_description);
        fakeNameView = (TextView) findViewById(R.id.fake_badge_name);
        obtainInfoContainer = findViewById(R.id.badge_obtain_info_container);
        // Inflated without attaching, because it becomes the content of the tip popup rather than
        // part of the card.
        obtainTipView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.biz_layout_badge_obtain_tip, this, false);
        findViewById(R.id.badge_obtain_info_image).setOnClickListener(this);

        backImage = (BadgeImageView) findViewById(R.id.badge_back_img);
        frontImage = (BadgeImageView) findViewById(R.id.badge_front_img);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        achieveButton = (Button) findViewById(R.id.achieve_badge);
        achieveButton.setOnClickListener(this);

        shareContainer = (LinearLayout) findViewById(R.id.share_container);
        achieveContainer = (RelativeLayout) findViewById(R.id.achieve_container);
        TextView weiboView = (TextView) findViewById(R.id.share_to_weibo);
        TextView wechatFriendsView = (TextView) findViewById(R.id.share_to_wechat_friends);
        TextView wechatMomentsView = (TextView) findViewById(R.id.share_to_wechat_moments);
        // The WeChat entries are shown and clickable only when registerWx returns true, while
        // Weibo is always offered.
        if (WxShare.registerWx(context)) {
            wechatFriendsView.setVisibility(View.VISIBLE);
            wechatFriendsView.setOnClickListener(this);
            wechatMomentsView.setVisibility(View.VISIBLE);
            wechatMomentsView.setOnClickListener(this);
        }
        weiboView.setVisibility(View.VISIBLE);
        weiboView.setOnClickListener(this);
    }

    private void initAnimator() {
        takenAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.biz_anim_badge_taken);
        // The target is set once; backImage is the same view for the card's whole life.
        takenAnimator.setTarget(backImage);
    }

    public void setBadge(UserBadge badge) {
        // Text, images, share info and action areas are cleared first, so nothing from a
        // previously bound badge stays visible.
        nameView.setText("");
        descriptionView.setText("");
        backImage.setImageDrawable(null);
        frontImage.setImageDrawable(null);
        shareInfo = null;
        progressBar.setVisibility(View.GONE);
        shareContainer.setVisibility(View.GONE);
        achieveContainer.setVisibility(View.GONE);
        userBadge = badge;

        nameView.setText(userBadge.title);
        fakeNameView.setText(userBadge.title);
        descriptionView.setText(userBadge.description);
        // A null, empty or whitespace-only acquisitionInfo hides the info area as INVISIBLE, which
        // keeps its space in the layout.
        if (StringUtils.isNotBlank(badge.acquisitionInfo)) {
            obtainTipView.setText(badge.acquisitionInfo);
            obtainInfoContainer.setVisibility(View.VISIBLE);
        } else {
            obtainInfoContainer.setVisibility(View.INVISIBLE);
        }

        UserBadge.BadgeStatus status = userBadge.status;
        // Deferred shows a grayscale front image with the achieve button; unattained shows a
        // grayscale back image; others show the back image in color; attained shows it in color
        // plus the share area. Any other status loads no image.
        if (status == UserBadge.BadgeStatus.DEFERRED) {
            achieveContainer.setVisibility(View.VISIBLE);
            frontImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithTransform(activity, frontImage, userBadge.img, new ImageLoader.GrayscaleTransformation(activity), false);
        } else if (status == UserBadge.BadgeStatus.UNATTAINED) {
            ImageLoader.loadImageWithTransform(activity, backImage, userBadge.img, new ImageLoader.GrayscaleTransformation(activity), false);
        } else if (status == UserBadge.BadgeStatus.OTHERS) {
            ImageLoader.loadBitmap(activity, backImage, userBadge.img);
        } else if (status == UserBadge.BadgeStatus.ATTAINED) {
            loadShareInfo();
            shareContainer.setVisibility(View.VISIBLE);
            ImageLoader.loadBitmap(activity, backImage, userBadge.img);
        }
    }

    private void loadShareInfo() {
        // The request runs on the io scheduler and its result is delivered on the main thread.
        Subscription subscription = UserBadgeService.getInstance(getContext())
                .getBadgeShareInfo(userBadge.id.longValue())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<BadgeShareInfo>() {
                    @Override
                    public void onSuccess(BadgeShareInfo data) {
                        onShareInfoLoaded(data);
                    }

                    public void onShareInfoLoaded(BadgeShareInfo shareInfoData) {
                        // The result is dropped once the activity is finishing or absent.
                        if (isActivityAlive()) {
                            shareInfo = shareInfoData;
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.achieve_badge) {
            achieve();
        } else if (id == R.id.share_to_weibo) {
            shareToWeibo();
        } else if (id == R.id.share_to_wechat_friends) {
            shareToWechat(true);
        } else if (id == R.id.share_to_wechat_moments) {
            shareToWechat(false);
        } else if (id == R.id.badge_obtain_info_image) {
            showObtainTip();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // clear unsubscribes pending requests and the tip timer while keeping the composite usable
        // for later additions.
        subscriptions.clear();
        dismissTip();
        super.onDetachedFromWindow();
    }

    private void dismissTip() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    private void showObtainTip() {
        if (tipPopup == null && obtainTipView != null) {
            // Focusable and outside-touchable, with a background drawable set, so that a tap
            // outside the popup dismisses it.
            tipPopup = new PopupWindow(obtainTipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            tipPopup.setTouchable(true);
            tipPopup.setOutsideTouchable(true);
            tipPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        }

        // A tap while the tip is already showing does nothing.
        if (!tipPopup.isShowing() && nameView != null) {
            // Cancels the timer from an earlier showing so it cannot dismiss this new one early.
            if (tipSubscription != null && !tipSubscription.isUnsubscribed()) {
                tipSubscription.unsubscribe();
                tipSubscription = null;
            }

            // The tip is placed just below the title: y is the title's top in the window plus its
            // measured height, so a title at 300 px and 60 px tall puts the tip at 360 px.
            int[] hLocation = new int[2];
            nameView.getLocationInWindow(hLocation);
            tipPopup.showAtLocation(nameView, Gravity.TOP, 0, hLocation[1] + nameView.getMeasuredHeight());
            // the tip closes itself after three seconds
            tipSubscription = Observable.timer(3L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                @Override
                public void call(Long along) {
                    onTimeout(along);
                }

                public void onTimeout(Long along) {
                    dismissTip();
                }
            });
            // Added to the composite so detaching the card also cancels a pending auto-dismiss.
            subscriptions.add(tipSubscription);
        }
    }

    private void achieve() {
        // Showing progress and disabling the button keeps a second take request from being sent
        // while one is running.
        progressBar.setVisibility(View.VISIBLE);
        achieveButton.setEnabled(false);
        // Captured so the callback acts on the badge that was requested, even if setBadge bound
        // another badge in the meantime.
        final UserBadge takenBadge = userBadge;
        Subscription subscription = UserBadgeService.getInstance(getContext())
                .takeBadge(takenBadge.id.longValue())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<BadgeShareInfo>() {
                    @Override
                    public void onSuccess(BadgeShareInfo data) {
                        onAchieved(data);
                    }

                    public void onAchieved(BadgeShareInfo shareInfoData) {
                        if (isActivityAlive()) {
                            // If the card was rebound, the captured badge is still marked and
                            // reported, but this card's views and animation are left alone.
                            boolean current = takenBadge == userBadge;
                            takenBadge.status = UserBadge.BadgeStatus.ATTAINED;
                            if (current) {
                                shareInfo = shareInfoData;
                                progressBar.setVisibility(View.GONE);
                                achieveContainer.setVisibility(View.GONE);
                                shareContainer.setVisibility(View.VISIBLE);
                            }
                            // The listener runs before the animation; in the popup, this is what
                            // updates the shared list and checks whether every badge is attained.
                            if (badgeTakenListener != null) {
                                badgeTakenListener.onBadgeTaken(takenBadge.id);
                            }
                            if (current) {
                                playTakenAnimation();
                            }
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // On failure the button is enabled again so the user can retry, and the
                        // error message is shown as a toast.
                        if (isActivityAlive()) {
                            progressBar.setVisibility(View.GONE);
                            achieveButton.setEnabled(true);
                            Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void playTakenAnimation() {
        // Loads the color image into backImage first. When it is done, the front image plays its
        // animation, and when that finishes it is hidden and the taken animator runs on backImage.
        ImageLoader.loadImageWithCallback(activity, backImage, userBadge.img, new ImageLoader.Callback() {
            @Override
            public void onDone() {
                frontImage.setAnimationFinishCallback(new BadgeImageView.AnimationFinishCallback() {
                    @Override
                    public void onAnimationFinished() {
                        frontImage.setVisibility(View.GONE);
                        takenAnimator.start();
                    }
                });
                frontImage.playAnimation();
            }
        });
    }

    private void shareToWechat(final boolean timeline) {
        if (shareInfo != null) {
            // Requested at 150 by 150 pixels; the result is drawn over a white bitmap of the same
            // size, so transparent areas come out white.
            ImageLoader.loadBitmapSized(activity, userBadge.img, 150, 150, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    Bitmap bmp;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                        bmp.eraseColor(Color.WHITE);
                        new Canvas(bmp).drawBitmap(bitmap, 0, 0, null);
                    } else {
                        // With no usable bitmap, a drawable resource chosen by CornerColorResolver
                        // is decoded instead.
                        int id = CornerColorResolver.getCornerColor(activity);
                        bmp = BitmapFactory.decodeResource(activity.getResources(), id);
                    }

                    String url = shareInfo.getWeixinUrl();
                    String title = shareInfo.share.title;
                    String description = shareInfo.share.description;
                    // The friends button passes true and the moments button false, and this flag
                    // goes straight through as sendWebpageWithImage's timeline argument.
                    WxShare.getInstance().sendWebpageWithImage(bmp, title, description, url, timeline, null);
                }
            });
        }
    }

    private void shareToWeibo() {
        if (shareInfo != null) {
            // Weibo receives the image URL from the share info rather than a bitmap, so no image
            // is loaded here.
            String img = shareInfo.badge.img;
            String url = shareInfo.getWeiboUrl();
            String title = shareInfo.share.title;
            SnsShareRouter.shareLink(activity, title, url, img);
        }
    }

    /**
     * Callbacks use this to skip all view work once the activity is gone or finishing.
     */
    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    public void setOnBadgeTakenListener(OnBadgeTakenListener listener) {
        this.badgeTakenListener = listener;
    }

    public interface OnBadgeTakenListener {
        void onBadgeTaken(Long badgeId);
    }

}
