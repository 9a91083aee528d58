/*
 * Shows one user's profile space. onCreate reads the user's avatar, nickname, username and id from
 * intent extras that createIntent writes under the same keys, and hands them to a
 * UserProfileFragment placed in the container view. The activity also acts as that fragment's
 * navigation listener: it opens the check-in list for the shown user, or routes to a team by id.
 */
package com.solvilix.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.solvilix.community.R;
import com.solvilix.community.checkin.CheckinListActivity;
import com.solvilix.community.fragment.UserProfileFragment;
import com.solvilix.community.fragment.UserSpaceFragment;
import com.solvilix.community.helper.GroupRouteController;

/**
 * 用户的空间
 */
public class UserProfileActivity extends CommunityBaseActivity
        implements UserSpaceFragment.onGoActivityListener {

    private String avatar;
    private String nickname;
    private String username;
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_user_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        avatar = getIntent().getStringExtra("avatar");
        nickname = getIntent().getStringExtra("nickname");
        username = getIntent().getStringExtra("username");
        // A missing "userid" extra gives -1. Missing string extras come back null and are passed
        // to the fragment as they are.
        userId = getIntent().getLongExtra("userid", -1);
        renderUserProfile();
    }

    private void renderUserProfile() {
        // Replacing, rather than adding, leaves one profile fragment in the container each time
        // this runs.
        UserProfileFragment fragment = UserProfileFragment.newInstance(avatar, nickname, username, userId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    /**
     * Builds the intent that onCreate reads. The keys here must match the ones read there, or the
     * profile opens with null fields and an id of -1.
     */
    public static Intent createIntent(Context context,
                                      String avatar, String nickname, String username, long userId) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("avatar", avatar);
        intent.putExtra("nickname", nickname);
        intent.putExtra("username", username);
        intent.putExtra("userid", userId);
        return intent;
    }

    /**
     * 打开签到列表
     */
    @Override
    public void onGoCheckinList() {
        // Uses the userId read in onCreate, so it is -1 when the intent carried no id.
        startActivity(CheckinListActivity.createDefaultIntent(this, userId));
    }

    /**
     * 打开小组
     */
    @Override
    public void onGoMyGroup(long teamId) {
        GroupRouteController.route(this, teamId);
    }
}
