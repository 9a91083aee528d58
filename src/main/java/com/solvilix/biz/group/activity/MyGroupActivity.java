package com.solvilix.biz.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvilix.biz.common.model.Group;
import com.solvilix.biz.common.model.GroupUser;
import com.solvilix.biz.group.GroupNavigator;

/**
 * The user's own group: the group screen for a member. Opened from a group-badge notification
 * (show_badges true), the badge gallery is opened once the group has loaded.
 */
public class MyGroupActivity extends GroupDetailActivity {

    private boolean showBadges;

    public static Intent createIntent(Context context, long teamId) {
        Intent intent = new Intent(context, MyGroupActivity.class);
        intent.putExtra("team_id", teamId);
        return intent;
    }

    public static Intent createNotifyIntent(Context context, long teamId, boolean showBadges) {
        Intent intent = createIntent(context, teamId);
        intent.putExtra("show_badges", showBadges);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBadges = getIntent().getBooleanExtra("show_badges", false);
        setTitle("我的小组");
        startLoading();
    }

    @Override
    public void onGroupLoaded(Group group) {
        addGroupHeaderView(GroupHeaderViews.create(this, group, null));
        if (showBadges) {
            showBadges = false;
            // The info page is added by the pager's next layout; its badges open after that.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (infoFragment != null && infoFragment.isAdded()) {
                        infoFragment.showBadges();
                    }
                }
            });
        }
    }

    @Override
    public void onGroupUserLoaded(GroupUser groupUser) {
    }

    @Override
    public boolean isJoined() {
        return true;
    }

    /** The user has no group any more: recorded, so the next open goes to the group home. */
    @Override
    public void onGroupNotFound() {
        GroupNavigator.selectTeam(this, 0);
    }
}
