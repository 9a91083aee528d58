package com.solvilix.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvilix.community.R;

/**
 * The group leader's management screen, opened from the group details (shown to the leader only).
 * Only its entry is known from the code: it is started with createIntent and takes no extras, so
 * for now it shows just its title.
 */
public class GroupManageActivity extends CommunityBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_group_manage);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("管理小组");
    }

    /** Started with the application context, so the intent carries FLAG_ACTIVITY_NEW_TASK. */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, GroupManageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
