/*
 * Base view for the user page. The constructor inflates biz_layout_user, looks up the username and
 * avatar views, and makes the avatar container open the stored user's profile. The class is
 * abstract and must be subclassed; it also holds menu ids and titles as paired arrays.
 */
package com.solvilix.biz.home.user.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.profile.activity.ProfileActivity;

abstract public class UserViewImpl extends SBMvpView implements UserView {

    private Activity activity;
    private View layout;
    private TextView usernameView;
    private ImageView avatarView;

    public UserViewImpl(Activity activity) {
        super(activity);
        this.activity = activity;
        layout = LayoutInflater.from(this.activity).inflate(
                R.layout.biz_layout_user, null);

        //头像
        LinearLayout container = (LinearLayout) layout.findViewById(R.id.container_avatar);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This calls the private openProfile below. Private methods cannot be
                // overridden, so no subclass can change this target.
                openProfile();
            }
        });
        usernameView = (TextView) layout.findViewById(R.id.username);
        avatarView = (ImageView) layout.findViewById(R.id.avatar);
    }



    /**
     * Paired with menuTitles by index, so both arrays must keep the same length and order:
     * menu_badge_wall goes with the first title and menu_setting with the last.
     */
    private int[] menuIds = new int[]{
            R.id.menu_badge_wall, R.id.menu_checkin, R.id.menu_coins, R.id.menu_redeem,
            R.id.menu_insurance, R.id.menu_message, R.id.menu_help_and_feedback, R.id.menu_setting
    };
    private String[] menuTitles = new String[]{
            "徽章墙", "打卡", "贝壳", "兑换", "保险", "短信", "帮助与反馈", "设置"
    };

    /**
     * Builds the profile intent from the user id stored in UserPreferences and starts it from
     * getActivity().
     */
    private void openProfile() {
        Intent intent = ProfileActivity.newIntent(getActivity(), UserPreferences.getUserIdOrEmpty(getActivity()));
        getActivity().startActivity(intent);
    }
}
