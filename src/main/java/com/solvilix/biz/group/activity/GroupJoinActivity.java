/*
 * Shows a group passed as JSON in the intent, and on the join button sends a join request with the
 * group's id and privyCode. The request runs on an IO thread, reports on the main thread and is
 * dropped when the activity is destroyed. On success it stores the team as selected, opens
 * MyGroupActivity for that id and closes this screen. On failure it goes first to the base class's
 * handleException and otherwise shows the error's message.
 */
package com.solvilix.biz.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.api.service.GroupService;
import com.solvilix.biz.common.model.Group;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.group.GroupNavigator;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Joins a group: GroupCipherDialog opens it once the server has accepted the private group's code,
 * which the group carries as its privyCode and the join sends. A joined group becomes the user's
 * own and opens as MyGroupActivity.
 */
public class GroupJoinActivity extends SnapshotFeedbackActivity {

    /**
     * Kept from onCreate so that joinGroup, which the button calls later, can read the group's id
     * and code.
     */
    private Group group;

    public static Intent createIntent(Context context, Group group) {
        Intent intent = new Intent(context, GroupJoinActivity.class);
        intent.putExtra("group", Group.toJson(group));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_group_join);
        // Read back from the "group" extra that createIntent writes.
        group = Group.fromJson(getIntent().getStringExtra("group"), Group.class);
        setTitle(group.name);
        ((TextView) findViewById(R.id.group_name)).setText(group.name);
        ((TextView) findViewById(R.id.group_description)).setText(group.description);
        ImageLoader.loadImage(this, (ImageView) findViewById(R.id.group_avatar), group.emblemUrl);
        findViewById(R.id.join_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinGroup();
            }
        });
    }

    private void joinGroup() {
        // Shown before the request is sent; onSuccess dismisses it.
        showLoading();
        // Subscribed on the IO scheduler and observed on the main thread, and bound until DESTROY
        // so that no callback arrives after the activity is destroyed.
        GroupService.getInstance(this).joinGroup(group.id, group.privyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonElement>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        dismissLoading();
                        // The selected team is stored before the switch of screens; finish then
                        // takes this screen off the back stack, so Back does not return to the
                        // join page.
                        GroupNavigator.selectTeam(GroupJoinActivity.this, group.id);
                        startActivity(MyGroupActivity.createIntent(GroupJoinActivity.this, group.id));
                        finish();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // The toast appears only when handleException returns false.
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }
}
