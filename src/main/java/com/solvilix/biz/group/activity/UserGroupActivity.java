/*
 * Shows another user's group through GroupDetailActivity's loading, whose callbacks set two flags
 * here. onGroupUserLoaded decides whether the viewer already belongs to this team, and
 * onGroupNotFound marks that the viewer has no team and may join. onGroupLoaded then builds the
 * header with a join listener only if joining was allowed by then. A private group goes to
 * GroupCipherDialog, any other group is joined directly with no code, and a successful join
 * switches to MyGroupActivity.
 */
package com.solvilix.biz.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.api.service.GroupService;
import com.solvilix.biz.common.model.Group;
import com.solvilix.biz.common.model.GroupUser;
import com.solvilix.biz.group.GroupNavigator;
import com.solvilix.biz.group.create.GroupCreateType;
import com.solvilix.biz.group.ui.GroupCipherDialog;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Someone else's group. A user without a group (the relation lookup answers 404) may join it from
 * the header; a private group asks for its 6-character code first (GroupCipherDialog, which opens
 * GroupJoinActivity once the server accepts the code).
 */
public class UserGroupActivity extends GroupDetailActivity {

    /**
     * True only when the loaded relation's team id equals this screen's team id; it reaches the
     * base class through isJoined.
     */
    private boolean joined = false;
    /**
     * Set only by onGroupNotFound and read once, when the header is built, so it must be set
     * before onGroupLoaded for a join button to appear.
     */
    private boolean canJoin = false;

    public static Intent createIntent(Context context, long teamId) {
        Intent intent = new Intent(context, UserGroupActivity.class);
        intent.putExtra("team_id", teamId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        startLoading();
    }

    @Override
    public void onGroupLoaded(final Group group) {
        // A null listener makes GroupHeaderViews leave the join button untouched.
        View.OnClickListener join = null;
        if (canJoin) {
            join = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Private groups are recognised by the ordinal of CREATE_PRIVATE_GROUP, so
                    // reordering that enum changes which groups ask for a code.
                    if (group.teamType == GroupCreateType.CREATE_PRIVATE_GROUP.ordinal()) {
                        new GroupCipherDialog(UserGroupActivity.this, group).show();
                    } else {
                        // Public groups are joined directly, without a code.
                        joinGroup(group, null);
                    }
                }
            };
        }
        addGroupHeaderView(GroupHeaderViews.create(this, group, join));
    }

    @Override
    public void onGroupUserLoaded(GroupUser groupUser) {
        // A user with no team, or with a team of another id, counts as not joined.
        joined = groupUser.team != null && groupUser.team.id == getTeamId();
    }

    @Override
    public boolean isJoined() {
        return joined;
    }

    @Override
    public void onGroupNotFound() {
        // Clears the stored team (id 0) and then allows joining.
        GroupNavigator.selectTeam(this, 0);
        canJoin = true;
    }

    /** On success the group becomes the user's own: the screen is replaced by MyGroupActivity. */
    private void joinGroup(final Group group, String privyCode) {
        // Shown before the request; onSuccess dismisses it.
        showLoading();
        // The request runs on IO and its result arrives on the main thread; nothing is delivered
        // after DESTROY.
        GroupService.getInstance(this).joinGroup(group.id, privyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonElement>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        dismissLoading();
                        // The team is stored as selected before MyGroupActivity opens, and finish
                        // removes this screen.
                        GroupNavigator.selectTeam(UserGroupActivity.this, group.id);
                        startActivity(MyGroupActivity.createIntent(UserGroupActivity.this, group.id));
                        finish();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // The message is toasted only when handleException returns false.
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }
}
