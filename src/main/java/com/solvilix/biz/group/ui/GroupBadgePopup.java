/*
 * Shows a full-height badge gallery that slides up over an activity's decor view, and lets the
 * user share awarded badges as a snapshot of a web page. attach must run first: it inflates the
 * overlay, parks it just below the screen once layout is known, and sets up the snapshot helper.
 * setBadges then fills the cover-flow gallery and slides the overlay up, and hide slides it back
 * and clears the pages. Each share button stores shareType, shareContent and shareUrl before it
 * loads an image page, and the snapshot listener reads those fields when the file is saved, so the
 * most recent click decides where the snapshot goes.
 */
package com.solvilix.biz.group.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.cview.LoadingDialog;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.common.util.SnapshotDir;
import com.solvilix.biz.common.util.StatusBarUtil;
import com.solvilix.biz.common.model.GroupBadge;
import com.solvilix.biz.group.cview.CoverFlowHorizontalView;
import com.solvilix.biz.group.cview.GalleryLayout;
import com.solvilix.biz.group.cview.GroupBadgeProgressView;
import com.solvilix.biz.misc.widget.WebViewSnapshot;
import com.solvilix.biz.sns.SnsShareRouter;
import com.solvilix.biz.sns.WxShare;
import com.solvilix.biz.web.SolvilixWebPageActivity;

import java.io.File;
import java.util.List;

public class GroupBadgePopup {
    private RelativeLayout rootView;
    private GalleryLayout gallery;
    private CoverFlowHorizontalView coverFlow;
    /**
     * Screen height minus the status bar, set in the first global layout after attach; both slide
     * animations move the overlay by exactly this distance.
     */
    private int popupHeight = 0;
    /**
     * Set by populateBadges to the count of awarded badges minus one, and used as the page to
     * scroll to once the slide-up animation ends.
     */
    private int awardedIndex = 0;
    /**
     * True from populateBadges until hide; showLoading does nothing while it is false.
     */
    private boolean shown = false;
    private GroupBadgeProgressView progressView;
    private SnapshotFeedbackActivity activity;
    private LoadingDialog loadingDialog;

    private String shareUrl;
    private String shareContent;
    /**
     * Values 1 and 2 both share through WxShare, with true or false as the last argument, and 3
     * shares through SnsShareRouter; any other value shares nothing.
     */
    private int shareType;
    private WebViewSnapshot shareHelper;

    public void attach(final Activity activity) {
        // The cast requires the caller to pass a SnapshotFeedbackActivity; any other Activity
        // throws ClassCastException here.
        this.activity = (SnapshotFeedbackActivity) activity;
        SnapshotDir.init(activity);
        //存放的是弹出框的布局
        rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.biz_view_group_badge, null);
        rootView.setVisibility(View.INVISIBLE);// 开始时候隐藏掉
        gallery = (GalleryLayout) rootView.findViewById(R.id.gallerylayout);
        coverFlow = (CoverFlowHorizontalView) rootView.findViewById(R.id.coverflowhorizontalview);
        progressView = (GroupBadgeProgressView) rootView.findViewById(R.id.groupbadgeprogressview);

        coverFlow.setOnPageChangedListener(new CoverFlowHorizontalView.OnPageChangedListener() {
            @Override
            public void onPageChanged(int i) {
                // Keeps the progress indicator in step with the page now centred in the cover
                // flow.
                progressView.setNumber(i);
            }
        });

        ImageView cancel = (ImageView) rootView.findViewById(R.id.iv_group_badge_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only when Back is released, so one press hides once; returning false leaves
                // the event unconsumed for other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    hide();
                }
                return false;
            }
        });

        //将弹出框的布局添加到Activity布局
        ((ViewGroup) activity.getWindow().getDecorView()).addView(rootView);
        //计算popView底部距离顶部的margin值
        activity.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on its first call, so the layout parameters are set once and not
                        // again on later layouts of the window.
                        activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                        // Example: a 1920 px display with a 60 px status bar gives popupHeight
                        // 1860 and topMargin 1920, so the overlay starts fully below the bottom
                        // edge; sliding it by -1860 later puts its top at 60, just under the
                        // status bar.
                        popupHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - StatusBarUtil.getStatusBarHeight(activity);
                        layoutparams.gravity = Gravity.TOP;
                        layoutparams.topMargin = activity.getWindowManager().getDefaultDisplay().getHeight();
                        layoutparams.height = popupHeight;
                        // Raises the overlay above the content views that were already in the
                        // decor view.
                        rootView.bringToFront();
                        rootView.setLayoutParams(layoutparams);
                    }
                });
        shareHelper = new WebViewSnapshot();
        SnapshotDir.init(this.activity);
        // The snapshot helper is set up once per attach with the snapshot directory; later share
        // clicks only call loadUrl on it.
        shareHelper.show(this.activity, SnapshotDir.getDir());
        shareHelper.setListener(new WebViewSnapshot.SnapshotListener() {
            @Override
            public void onUrlChanged(String newUrl) {
                // Each new page URL loaded by a share click triggers one snapshot, which ends in
                // either onSnapshotSaved or onSnapshotFailed.
                shareHelper.takeSnapshot();
            }

            @Override
            public void onLoadStart() {
                showLoadingDefault();
            }

            @Override
            public void onSnapshotSaved(File file) {
                // Success and failure both close the loading dialog; on success the saved file is
                // shared with the content and link recorded by the last share click.
                dismissLoading();
                switch (shareType) {
                    case 1:
                        WxShare.getInstance().shareImageFileWithWebpage(file.getAbsolutePath(), shareContent, shareUrl, true);
                        break;
                    case 2:
                        WxShare.getInstance().shareImageFileWithWebpage(file.getAbsolutePath(), shareContent, shareUrl, false);
                        break;
                    case 3:
                        SnsShareRouter.shareImage(GroupBadgePopup.this.activity, file.getAbsolutePath(), shareContent, shareUrl);
                        break;
                }
            }

            @Override
            public void onSnapshotFailed() {
                dismissLoading();
            }
        });
    }

    /**
     * Sets the total for the progress view, then fills the gallery at once if the overlay has
     * already been measured, or otherwise after the overlay's next layout pass, so the slide-up
     * does not start before any layout has happened.
     */
    public void setBadges(final List<GroupBadge> badges, final boolean withShare) {
        progressView.setTotalNumber(badges.size());

        if (rootView.getMeasuredHeight() <= 0) {
            final ViewTreeObserver observer = rootView.getViewTreeObserver();
            observer
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // One-shot: without this removal every later layout would add the same
                            // badges again.
                            observer.removeGlobalOnLayoutListener(this);
                            populateBadges(badges, withShare);
                        }
                    });
        } else {
            populateBadges(badges, withShare);
        }
    }

    /**
     * Appends one card per badge to the gallery in list order, then slides the overlay from
     * translation 0 to -popupHeight over 300 ms. The gallery is emptied only by hide, so calling
     * setBadges twice without hide adds the cards twice.
     */
    private void populateBadges(List<GroupBadge> badges, boolean withShare) {
        CardView group_badges;
        // Example: badges awarded, awarded, not awarded leave awardedIndex at 1; with no awarded
        // badge it stays at -1.
        awardedIndex = -1;
        for (int i = 0; i < badges.size(); i++) {
            GroupBadge badge = badges.get(i);
            if (badge.isAwarded) {
                awardedIndex++;
            }
            group_badges = createBadgeView(badge, withShare);
            gallery.addView(group_badges);
        }
        shown = true;
        rootView.setVisibility(View.VISIBLE);
        rootView.bringToFront();

        SlideAnimator.animateTranslationY(rootView, 0, -popupHeight, 300,
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // -1 means no badge was awarded, so the first page is shown.
                        if (awardedIndex <= -1) {
                            coverFlow.scrollToPage(0);
                        } else {
                            coverFlow.scrollToPage(awardedIndex);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    /**
     * Builds one card: an awarded badge gets its full-colour image on the achieved background, any
     * other badge a grayscale image on the unachieved background.
     */
    private CardView createBadgeView(final GroupBadge badge, final boolean withShare) {
        CardView group_badges = (CardView) LayoutInflater.from(activity).inflate(R.layout.biz_layout_group_badge, null);
        LinearLayout layout = (LinearLayout) group_badges.findViewById(R.id.view_group_badge_backgroung);
        ImageView loading_badge = (ImageView) group_badges.findViewById(R.id.loading_badge);
        TextView tv_badge_name = (TextView) group_badges.findViewById(R.id.tv_badge_title);
        TextView tv_weekly_points = (TextView) group_badges.findViewById(R.id.tv_weekly_points);
        TextView tv_badge_info = (TextView) group_badges.findViewById(R.id.tv_badge_info);

        if (badge.isAwarded) {
            ImageLoader.loadBitmap(activity, loading_badge, badge.img);
            layout.setBackgroundResource(R.drawable.biz_img_group_badge_achieve);
        } else {
            layout.setBackgroundResource(R.drawable.biz_img_group_badge_unachieve);
            ImageLoader.loadImageWithTransform(activity, loading_badge, badge.img, new ImageLoader.GrayscaleTransformation(activity), false);
        }

        tv_badge_name.setText(badge.title);

        // With sharing on, the points line ends in " >" and opens the team's experience web page
        // built from badge.teamId; with sharing off it shows the points with no click action.
        if (withShare) {
            tv_weekly_points.setText(String.format("周成长值达到 %s >", badge.points));
            tv_weekly_points.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        Intent intent = SolvilixWebPageActivity.createIntent(activity,
                                String.format("https://www.lexicon.example/web/teams/%s/exp", badge.teamId));
                        activity.startActivity(intent);
                    }
                }
            });
        } else {
            tv_weekly_points.setOnClickListener(null);
            tv_weekly_points.setText(String.format("周成长值达到 %s ", badge.points));
        }
        // Puts each space-separated word of the description on its own line, each followed by a
        // newline: "a b" becomes "a\nb\n", and two spaces in a row give an empty line.
        String[] strs = badge.description.split(" ");
        StringBuilder des = new StringBuilder();
        for (String str : strs) {
            des.append(str);
            des.append("\n");
        }
        tv_badge_info.setText(des.toString());
        LinearLayout share = (LinearLayout) group_badges.findViewById(R.id.group_share);
        // The share row is hidden when sharing is off or the badge is not awarded; the listeners
        // below are attached either way.
        if (!withShare) {
            share.setVisibility(View.GONE);
        }
        if (!badge.isAwarded) {
            share.setVisibility(View.GONE);
        }
        ImageView wechat = (ImageView) group_badges.findViewById(R.id.iv_group_wechat_share);
        ImageView wxgroup = (ImageView) group_badges.findViewById(R.id.iv_group_wechat_group_share);
        ImageView weibo = (ImageView) group_badges.findViewById(R.id.iv_group_weibo_share);
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks WeChat registration first, then shows loading and records type 1 and the
                // WeChat link before loading badge.shareImg, because onSnapshotSaved reads these
                // fields later.
                if (WxShare.registerWx(activity)) {
                    showLoadingDefault();
                    shareType = 1;
                    shareContent = badge.shareContent;
                    shareUrl = badge.shareUrls.wechat;
                    shareHelper.loadUrl(badge.shareImg);
                } else {
                    Toast.makeText(activity, "尚未安装微信客户端", Toast.LENGTH_SHORT).show();
                }
            }
        });
        wxgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the WeChat button but with type 2, which passes false as the last
                // WxShare argument.
                if (WxShare.registerWx(activity)) {
                    showLoadingDefault();
                    shareType = 2;
                    shareContent = badge.shareContent;
                    shareUrl = badge.shareUrls.wechat;
                    shareHelper.loadUrl(badge.shareImg);
                } else {
                    Toast.makeText(activity, "尚未安装微信客户端", Toast.LENGTH_SHORT).show();
                }
            }
        });
        weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No client check here; type 3 sends the snapshot through SnsShareRouter with the
                // Weibo link.
                showLoadingDefault();
                shareType = 3;
                shareContent = badge.shareContent;
                shareUrl = badge.shareUrls.weibo;
                shareHelper.loadUrl(badge.shareImg);
            }
        });

        return group_badges;
    }

    /**
     * Clearing the reference makes the next showLoading create a new dialog; with no dialog open
     * this does nothing.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showLoadingDefault() {
        showLoading((String) null);
    }

    /**
     * Shows a loading dialog only while the popup is shown, reusing any dialog that is still open;
     * a null reason is passed straight to LoadingDialog.show.
     */
    public void showLoading(String reason) {
        if (!shown) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show(reason);
    }

    /**
     * Marks the popup hidden, resets the cover flow, empties the gallery and resets the progress
     * view before sliding from -popupHeight back to 0, so the next setBadges starts from an empty
     * gallery.
     */
    public void hide() {
        shown = false;
        rootView.bringToFront();
        coverFlow.scrollToPage(0);
        gallery.removeAllViews();
        progressView.reset();
        SlideAnimator.animateTranslationY(rootView, -popupHeight, 0, 300,
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is set on both end and cancel, so an interrupted slide still takes
                        // the overlay out of layout.
                        rootView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        rootView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    public boolean isShown() {
        return shown;
    }
}
