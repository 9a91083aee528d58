/*
 * Shows a group list screen in R.id.root: the current user's own groups or another user's group,
 * chosen from intent extras. An optional JSON notify payload only sets whether a notice flag is
 * passed to the fragment. When the header fragment reports a join, the screen swaps to the current
 * user's list and retitles itself, and activity results are forwarded to every attached fragment.
 */
package com.solvilix.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.solvilix.community.R;
import com.solvilix.community.fragment.GroupHeaderFragment;
import com.solvilix.community.fragment.MyGroupFragment;
import com.solvilix.community.fragment.UserGroupFragment;
import com.solvilix.community.model.GroupNotifyInfo;
import com.solvilix.model.Model;
import com.solvilix.util.Misc;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UserGroupActivity extends CommunityBaseActivity implements GroupHeaderFragment.onJoinListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Misc.openHardwareAcceleration(this);
        setContentView(R.layout.community_activity_group_user);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // -1 when the extra is missing; it is only used for another user's group.
        long teamId = getIntent().getLongExtra("team_id", -1);
        boolean isCurrentUser = getIntent().getBooleanExtra("is_current_user", false);
        boolean hasNotice = false;
        // Set only by createNotifyIntent; a blank value or one that does not parse leaves
        // hasNotice false.
        String infoStr = getIntent().getStringExtra("notify_info");
        if (StringUtils.isNotBlank(infoStr)) {
            GroupNotifyInfo info = Model.fromJson(infoStr, GroupNotifyInfo.class);
            if (info != null) {
                hasNotice =info.hasNotice();
            }
        }
        setActionBarTitle(isCurrentUser);
        renderUserGroupFragment(teamId, isCurrentUser, hasNotice);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to every attached fragment; getFragments may return null, which the
        // check covers.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onReplaceFragment() {
        if (!isFinishing()) {
            Fragment f = MyGroupFragment.newInstance(false);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.root, f).commitAllowingStateLoss();
            setActionBarTitle(true);
        }
    }

    private void setActionBarTitle(boolean currentUser) {
        if (currentUser) {
            getSupportActionBar().setTitle("我的小组");
        } else {
            // Other users' group screens get an empty title.
            getSupportActionBar().setTitle("");
        }
    }

    private void renderUserGroupFragment(long teamId, boolean isCurrentUser, boolean hasNotice) {
        Fragment f;
        if (isCurrentUser) {
            f = MyGroupFragment.newInstance(hasNotice);
        } else {
            f = UserGroupFragment.newInstance(teamId, hasNotice);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.root, f).commit();
    }

    public static Intent createNotifyIntent(Context context, long teamId, boolean isCurrentUser,
                                      GroupNotifyInfo info) {
        Intent i = new Intent(context, UserGroupActivity.class);
        i.putExtra("team_id", teamId);
        i.putExtra("is_current_user", isCurrentUser);
        i.putExtra("notify_info", Model.toJson(info));
        return i;
    }

    public static Intent createIntent(Context context, long teamId, boolean isCurrentUser) {
        Intent i = new Intent(context, UserGroupActivity.class);
        i.putExtra("team_id", teamId);
        i.putExtra("is_current_user", isCurrentUser);
        return i;
    }

}
