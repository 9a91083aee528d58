/*
 * Shows the signed-in user's profile by placing a UserProfileFragment, built from the cached user,
 * into the container. It also implements the UserSpaceFragment listener, opening the check-in list
 * or the user's own group when asked.
 */
package com.solvilix.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.solvilix.account.UserCache;
import com.solvilix.community.R;
import com.solvilix.community.checkin.CheckinListActivity;
import com.solvilix.community.fragment.UserProfileFragment;
import com.solvilix.community.fragment.UserSpaceFragment;
import com.solvilix.model.User;

public class MyProfileActivity extends CommunityBaseActivity implements UserSpaceFragment.onGoActivityListener {

    public static int AVATAR_CHANGED = 32;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_user_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        renderUserProfile();
    }

    private void renderUserProfile() {
        // Reads the user from UserCache, so the profile reflects whatever is cached when the
        // screen is created.
        User user = UserCache.user(this);
        UserProfileFragment f = UserProfileFragment.newInstance(
                user.avatar,
                user.nickname,
                user.username,
                user.userId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in R.id.container instead of stacking a second
        // one.
        ft.replace(R.id.container, f);
        ft.commit();
    }

    @Override
    public void onGoCheckinList() {
        startActivity(new Intent(this, CheckinListActivity.class));
    }

    @Override
    public void onGoMyGroup(long teamId) {
        // Opens the current user's group through GroupActivity.createMyGroupIntent.
        startActivity(GroupActivity.createMyGroupIntent(this));
    }
}
