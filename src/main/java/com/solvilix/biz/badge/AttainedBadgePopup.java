/*
 * Overlays a full-screen panel on the activity's decor view and shows one or more badges as
 * swipeable cards. showBadges copies the badges, hides the success text and the wall link, makes
 * the panel visible and starts the slide-up animation. The banner is filled with one card per
 * badge only when that animation ends. Each card reports a taken badge through markAttained, which
 * updates the shared badge objects. Once every badge is attained, it posts an event and reveals
 * the success text and the wall link. hide plays the slide-down animation, and its end makes the
 * panel invisible, resets the banner and notifies the close listener.
 */
package com.solvilix.biz.badge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.model.UserBadge;
import com.solvilix.biz.misc.event.TextEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹框显示获得的徽章, 通过 {@link #showBadge(UserBadge)} 或 {@link #showBadges(List)} 显示
 */
public class AttainedBadgePopup implements View.OnClickListener {

    /**
     * Host activity, used for inflation, resources, the card views and starting the badge wall
     * activity.
     */
    private Activity activity;
    /**
     * Overlay panel attached to the decor view; its visibility is the open or closed state read by
     * hide() and by the end of the hide animation.
     */
    private View rootView;
    private BannerView bannerView;
    private Animation showAnimation;
    private Animation hideAnimation;
    private TextView successView;
    private TextView wallView;

    private OnCloseListener closeListener;

    /**
     * Badges currently shown, replaced on each showBadges call; the banner items hold the same
     * UserBadge objects, so status changes made by markAttained are seen everywhere.
     */
    private List<UserBadge> badges = new ArrayList<>();

    public AttainedBadgePopup(Activity activity) {
        this.activity = activity;
        final ViewGroup container = (ViewGroup) getActivity().getWindow().getDecorView();
        // Inflated without a parent and then added to the decor view, so the panel covers the
        // whole window, including the status bar area.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.biz_layout_user_badge, null);
        // Top padding equal to the status bar height keeps the content below the status bar.
        rootView.setPadding(0, statusBarHeight(), 0, 0);
        container.addView(rootView);
        // With a click listener the root is clickable, so taps on the overlay are consumed here;
        // onClick matches neither of its ids for the root, so nothing happens.
        rootView.setOnClickListener(this);

        // Looked up through the decor view, which now contains the inflated panel.
        LinearLayout linearLayout = (LinearLayout) container.findViewById(R.id.container);
        // An alpha of 240 out of 255 leaves the panel background slightly translucent.
        linearLayout.getBackground().setAlpha(240);

        bannerView = (BannerView) container.findViewById(R.id.banner);
        bannerView.setOffscreenPageLimit(3);
        bannerView.setAutoScroll(false);

        successView = (TextView) container.findViewById(R.id.achieve_badge_success);

        ImageView closeView = (ImageView) container.findViewById(R.id.close);
        closeView.setOnClickListener(this);
        closeView.setVisibility(View.VISIBLE);

        wallView = (TextView) container.findViewById(R.id.attained_badge_wall);
        wallView.setOnClickListener(this);

        initAnimations();
    }

    private void initAnimations() {
        showAnimation = AnimationUtils.loadAnimation(activity,  R.anim.biz_anim_bottom_up);
        showAnimation.setFillAfter(false);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The banner is filled only after the slide-up finishes, so cards are created once
                // the panel is in place.
                populateBanner();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.biz_anim_bottom_down);
        hideAnimation.setFillAfter(false);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Acting only while visible means the panel is reset and onClosed fires once per
                // close, not again if the animation ends on a panel that is already hidden.
                if (rootView.getVisibility() == View.VISIBLE) {
                    rootView.setVisibility(View.INVISIBLE);
                    bannerView.reset();
                    if (closeListener != null) {
                        closeListener.onClosed();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void showBadge(UserBadge badge) {
        // Wraps a single badge so both entry points share the same display path.
        List<UserBadge> badges = new ArrayList<>();
        badges.add(badge);
        showBadges(badges);
    }

    public void showBadges(List<UserBadge> badges) {
        // Elements are copied into the internal list, so later changes to the caller's list are
        // not seen; the UserBadge objects themselves are shared.
        this.badges.clear();
        this.badges.addAll(badges);
        // Success text and wall link from an earlier round are hidden until every new badge is
        // attained.
        successView.setVisibility(View.GONE);
        wallView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        rootView.startAnimation(showAnimation);
    }

    /**
     * Returns true only when a close was started; the panel becomes invisible later, when the hide
     * animation ends.
     */
    public boolean hide() {
        if (rootView.getVisibility() == View.VISIBLE) {
            rootView.startAnimation(hideAnimation);
            return true;
        }
        return false;
    }

    private int statusBarHeight() {
        int height = 0;
        // Looks up the platform's status bar dimension by name; if it is not found, the id is 0
        // and no padding is added.
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = getActivity().getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    private void populateBanner() {
        List<BannerView.BannerItem> items = new ArrayList<>();
        for (UserBadge badge : badges) {
            // Each card gets its own listener, and all of them route to markAttained on this
            // popup.
            BadgeCardView.OnBadgeTakenListener listener = new BadgeCardView.OnBadgeTakenListener() {
                @Override
                public void onBadgeTaken(Long badgeId) {
                    markAttained(badgeId);
                }
            };
            BadgeBannerItem item = new BadgeBannerItem(activity, badge, listener);
            items.add(item);
        }
        bannerView.setData(items);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clicks on the root view match neither id and are ignored.
        if (id == R.id.attained_badge_wall) {
            openBadgeWall();
        } else if (id == R.id.close) {
            hide();
        }
    }

    private void openBadgeWall() {
        User user = UserPreferences.getUser(activity);
        // The numeric user id is turned into a string by concatenating it with an empty string.
        Intent intent = AttainedBadgeWallActivity.createIntent(
                activity, "" + user.userId, user.avatar, user.nickname);
        activity.startActivity(intent);
    }

    private void markAttained(Long badgeId) {
        boolean allAchieved = true;
        // The status is checked after it is updated, so the badge just taken counts. Example:
        // badges id 1 DEFERRED and id 2 ATTAINED; taking 1 makes both ATTAINED, so allAchieved
        // stays true.
        for (UserBadge badge : badges) {
            if (badge.id.equals(badgeId)) {
                badge.status = UserBadge.BadgeStatus.ATTAINED;
            }
            if (badge.status != UserBadge.BadgeStatus.ATTAINED) {
                allAchieved = false;
            }
        }

        if (allAchieved) {
            // 全部徽章都已领取时发送事件
            EventBusHelper.post(new TextEvent("badger.deferredaward"));
            successView.setVisibility(View.VISIBLE);
            wallView.setVisibility(View.VISIBLE);
        }
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * Called once the hide animation has finished and the panel is invisible.
     */
    public interface OnCloseListener {
        void onClosed();
    }

    /**
     * Banner page that builds a BadgeCardView for one badge and wires it to the shared taken
     * listener.
     */
    private class BadgeBannerItem implements BannerView.BannerItem {

        private Activity activity;
        private UserBadge badge;
        private BadgeCardView.OnBadgeTakenListener listener;

        public BadgeBannerItem(Activity activity, UserBadge badge, BadgeCardView.OnBadgeTakenListener listener) {
            this.badge = badge;
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onItemClick(View itemView) {
        }

        @Override
        public View createView(Context context, ViewGroup container, int position) {
            BadgeCardView badgeCardView = new BadgeCardView(activity);
            badgeCardView.setOnBadgeTakenListener(listener);
            badgeCardView.setBadge(badge);
            container.addView(badgeCardView);
            return badgeCardView;
        }
    }

}
