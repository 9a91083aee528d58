/*
 * Drives the profile menu panel inside a given root view. The constructor binds the avatar, the
 * name and the avatar container click, and showUserInfo binds the eight menu entries: it sets
 * their titles, captures the check-in and coin counter views and attaches a click dispatcher.
 * Clicks are only reported to the listener from getView(); the open methods are the separate side
 * that starts each destination activity. showUserInfo has to run before showCheckinDays and
 * showCoins, since those do nothing while their counter views are still null.
 */
package com.solvilix.biz.profile.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.http.HttpUrlBuilder;
import com.solvilix.biz.badge.AttainedBadgeWallActivity;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.mvp.BasePresenter;
import com.solvilix.biz.feedback.FeedbackActivity;
import com.solvilix.biz.message.MessageActivity;
import com.solvilix.biz.misc.activity.RedeemActivity;
import com.solvilix.reader.activity.CoinsActivity;
import com.solvilix.biz.profile.activity.ProfileActivity;
import com.solvilix.biz.profile.presenter.contract.ProfileInfoListener;
import com.solvilix.biz.profile.view.ProfileView;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.solvilix.router.Router;
import com.solvilix.router.checkin.CheckinLauncher;

public class ProfileMenuView extends BasePresenter<ProfileInfoListener> implements ProfileView {

    private View rootView;
    /**
     * Taken from the root view and used only for image loading.
     */
    private Context context;

    private ImageView avatarView;
    private TextView usernameView;
    private TextView checkinDaysView;
    private TextView coinsView;

    private int[] containerIds = new int[]{
            R.id.container_one,
            R.id.container_two,
            R.id.container_three,
            R.id.container_four
    };

    private int[] menuIds = new int[]{
            R.id.menu_badge_wall,
            R.id.menu_checkin,
            R.id.menu_coins,
            R.id.menu_redeem,
            R.id.menu_insurance,
            R.id.menu_message,
            R.id.menu_help_and_feedback,
            R.id.menu_setting
    };

    /**
     * Paired with menuIds by index, so reordering one array requires reordering the other;
     * showUserInfo walks only the shorter length.
     */
    private String[] menuTitles = new String[]{
            "徽章墙",
            "打卡",
            "贝壳",
            "兑换",
            "保险",
            "短信",
            "帮助与反馈",
            "设置"
    };

    /**
     * rootView must already contain container_avatar, username and avatar; a missing
     * container_avatar makes the setOnClickListener call fail with a NullPointerException.
     */
    public ProfileMenuView(Activity activity, View rootView) {
        super(activity);
        this.rootView = rootView;
        this.context = this.rootView.getContext();

        // The whole avatar container is clickable, not just the image, and the click is dropped
        // when no listener is attached.
        LinearLayout avatarContainer = (LinearLayout) this.rootView.findViewById(R.id.container_avatar);
        avatarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getView() != null) {
                    getView().onProfileClicked();
                }
            }
        });

        usernameView = (TextView) this.rootView.findViewById(R.id.username);
        avatarView = (ImageView) this.rootView.findViewById(R.id.avatar);
    }

    @Override
    public void showUserInfo(String avatar, String username) {

        ImageLoader.loadImage(context, avatarView, avatar);
        usernameView.setText(username);

        // With both arrays at eight entries, the loop covers every id; because it looks each entry
        // up again, a repeat call rebinds titles and replaces every click listener.
        for (int i = 0, len = Math.min(menuIds.length, menuTitles.length); i < len; i++) {
            View container = rootView.findViewById(menuIds[i]);
            TextView title = (TextView) container.findViewById(R.id.title);

            // Only the check-in and coin entries carry an amount view that this class writes to
            // later.
            if (menuIds[i] == R.id.menu_checkin) {
                checkinDaysView = (TextView) container.findViewById(R.id.amount);
            } else if (menuIds[i] == R.id.menu_coins) {
                coinsView = (TextView) container.findViewById(R.id.amount);
            }

            title.setText(menuTitles[i]);
            container.setOnClickListener(new MenuClickListener());
        }
    }

    @Override
    public void showUsername(String username) {
        usernameView.setText(username);
    }

    @Override
    public void showCoins(long coins) {
        if (coinsView != null) {
            // Builds the counter text from the number and a unit suffix: 1200 becomes "1200 个",
            // with bold and 1.1x size spans set over the digits before the suffix is appended.
            SpannableStringBuilder coinsBuilder = new SpannableStringBuilder(String.format("%s", coins));
            coinsBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, coinsBuilder.length(), 0);
            coinsBuilder.setSpan(new RelativeSizeSpan(1.1f), 0, coinsBuilder.length(), 0);
            coinsBuilder.append(" 个");
            coinsView.setText(coinsBuilder);
        }
    }

    @Override
    public void showCheckinDays(int checkinDays) {
        if (checkinDaysView != null) {
            // Uses the same formatting as showCoins with a day suffix, so 15 gives "15 天".
            SpannableStringBuilder checkinDaysBuilder = new SpannableStringBuilder(String.format("%s", checkinDays));
            checkinDaysBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, checkinDaysBuilder.length(), 0);
            checkinDaysBuilder.setSpan(new RelativeSizeSpan(1.1f), 0, checkinDaysBuilder.length(), 0);
            checkinDaysBuilder.append(" 天");
            checkinDaysView.setText(checkinDaysBuilder);
        }
    }

    @Override
    public void showAvatar(String url) {
        ImageLoader.loadImage(context, avatarView, url);
    }

    @Override
    public void openBadgeWall() {
        // Reads the stored user from UserPreferences and passes its id, turned into a string,
        // together with the avatar and nickname to the badge wall.
        User user = UserPreferences.getUser(getActivity());
        getActivity().startActivity(AttainedBadgeWallActivity.createIntent(getActivity(), user.userId + "", user.avatar, user.nickname));
    }

    @Override
    public void openCheckin() {
        // The check-in calendar is reached through the Router lookup of CheckinLauncher rather
        // than a direct intent.
        Router.get(CheckinLauncher.class).startCheckinCalendarActivity(getActivity());
    }

    @Override
    public void openCoins() {
        getActivity().startActivity(new Intent(getActivity(), CoinsActivity.class));
    }

    @Override
    public void openRedeem() {
        Intent intent = RedeemActivity.createIntent(getActivity());
        getActivity().startActivity(intent);
    }

    @Override
    public void openInsurance() {
        // The insurance page opens inside the in-app web page activity after its address goes
        // through HttpUrlBuilder.getAbsoluteUrl.
        String url = HttpUrlBuilder.getAbsoluteUrl("https://www.learning.example/insurance/mobile");
        Intent intent = SolvilixWebPageActivity.createIntent(getActivity(), url);
        getActivity().startActivity(intent);
    }

    @Override
    public void openMessages() {
        getActivity().startActivity(new Intent(getActivity(), MessageActivity.class));
    }

    @Override
    public void openFeedback() {
        getActivity().startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }

    @Override
    public void refresh() {
        onRefreshed();
    }

    public void onRefreshed() {

    }

    @Override
    public void openProfile() {
        Intent intent = ProfileActivity.newIntent(getActivity(), UserPreferences.getUserIdOrEmpty(getActivity()));
        getActivity().startActivity(intent);
    }

    /**
     * Dispatches on the clicked view's id to the matching listener callback and does nothing when
     * getView() is null; the setting entry reports onRefresh rather than a settings callback.
     */
    private class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.menu_badge_wall) {
                if (getView() != null) {
                    getView().onBadgeWallClicked();
                }
            } else if (id == R.id.menu_checkin) {
                if (getView() != null) {
                    getView().onCheckinClicked();
                }
            } else if (id == R.id.menu_coins) {
                if (getView() != null) {
                    getView().onCoinsClicked();
                }
            } else if (id == R.id.menu_redeem) {
                if (getView() != null) {
                    getView().onRedeemClicked();
                }
            } else if (id == R.id.menu_insurance) {
                if (getView() != null) {
                    getView().onInsuranceClicked();
                }
            } else if (id == R.id.menu_message) {
                if (getView() != null) {
                    getView().onMessagesClicked();
                }
            } else if (id == R.id.menu_help_and_feedback) {
                if (getView() != null) {
                    getView().onFeedbackClicked();
                }
            } else if (id == R.id.menu_setting) {
                if (getView() != null) {
                    getView().onRefresh();
                }
            }
        }
    }
}
