/*
 * Base view for the user home page. The constructor inflates biz_layout_newuser and wires one
 * shared click listener to the avatar, the badge and check-in counters, the notification row and
 * seven menu rows, then shows zeroed counters. Clicks are routed by view id to private handlers
 * that start activities or web pages. Subclasses supply the extra feature view, the settings page
 * and the notification action through abstract hooks. setCheckinDays and setBadgeCount rebuild the
 * coloured counter text when callers update the counts.
 */
package com.solvilix.biz.home.newuser.view;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.http.HttpUrlBuilder;
import com.solvilix.biz.badge.AttainedBadgeWallActivity;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.common.util.SpanBuilder;
import com.solvilix.biz.feedback.FeedbackActivity;
import com.solvilix.biz.home.newuser.cview.NotificationTip;
import com.solvilix.biz.message.MessageActivity;
import com.solvilix.biz.misc.activity.RedeemActivity;
import com.solvilix.reader.activity.CoinsActivity;
import com.solvilix.biz.profile.activity.ProfileActivity;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.solvilix.router.Router;
import com.solvilix.router.checkin.CheckinLauncher;

public abstract class UserViewImpl extends SBMvpView implements NewUserView {

    private Activity activity;
    private View layout;
    private TextView usernameView;
    private ImageView avatarView;
    private TextView coinsAmountView;
    private TextView badgeNumView;
    private TextView checkinNumView;
    private NotificationTip notificationTip;
    private View notificationContainer;

    public UserViewImpl(Activity activity) {
        super(activity);
        this.activity = activity;
        layout = LayoutInflater.from(this.activity).inflate(
                R.layout.biz_layout_newuser, null);
        usernameView = (TextView) layout.findViewById(R.id.username);
        avatarView = (ImageView) layout.findViewById(R.id.avatar);
        badgeNumView = (TextView) layout.findViewById(R.id.badge_num);
        checkinNumView = (TextView) layout.findViewById(R.id.checkin_num);
        notificationTip = (NotificationTip) layout.findViewById(R.id.notification_num);
        notificationContainer = layout.findViewById(R.id.container_notification);
        // The notification row starts hidden and nothing in this class shows it, so
        // onNotificationClicked can only fire after other code makes the row visible.
        notificationContainer.setVisibility(View.GONE);
        badgeNumView.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        checkinNumView.setOnClickListener(clickListener);
        notificationContainer.setOnClickListener(clickListener);

        ViewGroup moreFeatureContainer = (ViewGroup) layout.findViewById(R.id.container_more_feature);
        // createMoreFeatureView runs inside this constructor, before the subclass's field
        // initializers and constructor body, so it can only use state set up by SBMvpView and the
        // lines above. Returning null leaves the container as the layout defines it.
        View view = createMoreFeatureView();
        if (view != null) {
            moreFeatureContainer.addView(view);
            moreFeatureContainer.setVisibility(View.VISIBLE);
        }

        // Each menu id must exist in the layout and contain a TextView with id title, or
        // bindMenuItem throws a NullPointerException; menu_coins must also hold an amount view.
        bindMenuItem(R.id.menu_coins, "贝壳");
        bindMenuItem(R.id.menu_redeem, "兑换");
        bindMenuItem(R.id.menu_message, "短信");
        bindMenuItem(R.id.menu_setting, "设置");
        bindMenuItem(R.id.menu_compaign, "活动");
        bindMenuItem(R.id.menu_insurance, "保险");
        bindMenuItem(R.id.menu_help_and_feedback, "帮助与反馈");

        // Gives the counters their first text, for example the check-in line with 0 in the
        // highlight colour.
        setCheckinDays(0);
        setBadgeCount(0);
    }

    /**
     * Binds one menu row: attaches the shared listener and sets its title, and for the coins row
     * keeps the amount TextView in coinsAmountView. Calling it twice for the same id just replaces
     * both.
     */
    private void bindMenuItem(@IdRes int id, String title) {
        View view = layout.findViewById(id);
        view.setOnClickListener(clickListener);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);
        if (id == R.id.menu_coins) {
            coinsAmountView = (TextView) view.findViewById(R.id.amount);
        }
    }

    /**
     * Shows the count as given, including negatives: 5 becomes the prefix, then "5", then the
     * suffix.
     */
    public void setCheckinDays(int days) {
        checkinNumView.setText(buildStatusText("打卡 ", String.valueOf(days), " 天"));
    }

    public void setBadgeCount(int count) {
        badgeNumView.setText(buildStatusText("徽章 ", String.valueOf(count), " 个"));
    }

    /**
     * Builds a three-piece span in which each piece is followed by its own setColor call. The
     * prefix and suffix use color_333_gray_999_gray and the number uses color_298_green_165_green,
     * each resolved through getActivity() on every call. The daysText parameter also carries the
     * badge count.
     */
    private SpannableStringBuilder buildStatusText(String prefix, String daysText, String suffix) {
        return new SpanBuilder(prefix)
                .setColor(ContextCompat.getColor(getActivity(), R.color.color_333_gray_999_gray))
                .appendText(daysText)
                .setColor(ContextCompat.getColor(getActivity(), R.color.color_298_green_165_green))
                .appendText(suffix)
                .setColor(ContextCompat.getColor(getActivity(), R.color.color_333_gray_999_gray))
                .build();
    }

    /**
     * create MoreFeatureView
     */
    abstract protected View createMoreFeatureView();

    /**
     * open setting page
     */
    abstract protected void openSetting();

    /**
     * Field initializers run after super(activity) returns but before the constructor body, so
     * this listener is already set when the constructor attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; an id not listed here falls through and does
            // nothing.
            if (v.getId() == R.id.avatar) {
                openProfile();
            } else if (v.getId() == R.id.badge_num) {
                openBadgeWall();
            } else if (v.getId() == R.id.checkin_num) {
                openCheckin();
            } else if (v.getId() == R.id.menu_coins) {
                openCoins();
            } else if (v.getId() == R.id.menu_redeem) {
                openRedeem();
            } else if (v.getId() == R.id.menu_insurance) {
                openInsurance();
            } else if (v.getId() == R.id.menu_message) {
                openMessage();
            } else if (v.getId() == R.id.menu_setting) {
                openSetting();
            } else if (v.getId() == R.id.menu_help_and_feedback) {
                openFeedback();
            } else if (v.getId() == R.id.container_notification) {
                onNotificationClicked();
            } else if (v.getId() == R.id.menu_compaign) {
                openCampaign();
            }
        }
    };

    /**
     * Called for clicks on the notification row; the subclass decides what happens.
     */
    abstract protected void onNotificationClicked();

    /**
     * 打开个人信息页
     */
    private void openProfile() {
        Intent intent = ProfileActivity.newIntent(getActivity(), UserPreferences.getUserIdOrEmpty(getActivity()));
        getActivity().startActivity(intent);
    }

    /**
     * 打开徽章墙
     */
    private void openBadgeWall() {
        // Passes the stored user's id, avatar and nickname to the badge wall intent; getUser is
        // called once for each field.
        String userID = UserPreferences.getUserIdOrEmpty(getActivity());
        String userAvatar = UserPreferences.getUser(getActivity()).avatar;
        String userNickName = UserPreferences.getUser(getActivity()).nickname;
        activity.startActivity(AttainedBadgeWallActivity.createIntent(activity, userID, userAvatar, userNickName));
    }

    /**
     * 打开打卡日历
     */
    private void openCheckin() {
        Router.get(CheckinLauncher.class).startCheckinCalendarActivity(getActivity());
    }

    /**
     * 打开贝壳
     */
    private void openCoins() {
        activity.startActivity(new Intent(activity, CoinsActivity.class));
    }

    /**
     * 打开兑换
     */
    private void openRedeem() {
        Intent intent = RedeemActivity.createIntent(getActivity());
        getActivity().startActivity(intent);
    }

    /**
     * 打开保险
     */
    private void openInsurance() {
        // Unlike openCampaign, this address goes through HttpUrlBuilder.getAbsoluteUrl before the
        // web page activity receives it.
        String url = HttpUrlBuilder.getAbsoluteUrl("https://www.vocab-app.example/insurance/mobile");
        Intent intent = SolvilixWebPageActivity.createIntent(getActivity(), url);
        getActivity().startActivity(intent);
    }

    /**
     * 打开短信
     */
    private void openMessage() {
        activity.startActivity(new Intent(activity, MessageActivity.class));
    }

    /**
     * 打开反馈
     */
    private void openFeedback() {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    /**
     * Reached from the menu_compaign row; the full address is passed straight to the web page
     * activity.
     */
    private void openCampaign() {
        activity.startActivity(
                SolvilixWebPageActivity.createIntent(activity, "https://www.vocab-app.example/soup/mobile/user-campaigns"));
    }

}
