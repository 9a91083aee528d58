/*
 * Shows one group's details for the "teamId" extra, along with the signed-in user's own points and
 * rank in it. fetchGroupInfo loads the Group, renders it and then calls fetchGroupUserInfo, so one
 * progress dialog spans both requests. mCurGroup, filled by the first request, is what the
 * description toggle redraws from. The leader sees a manage entry. quitGroup asks for
 * confirmation, then quit leaves the group, clears the stored team id and finishes with
 * QUIT_GROUP_FLAG as the result.
 */
package com.solvilix.community.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.loopj.android.image.SmartImageView;
import com.solvilix.account.UserCache;
import com.solvilix.community.R;
import com.solvilix.community.helper.GroupRouteController;
import com.solvilix.community.model.Group;
import com.solvilix.community.model.GroupUser;
import com.solvilix.community.utils.DateFormatUtils;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.util.Misc;

public class GroupDespActivity extends CommunityBaseActivity {
    /**
     * Result code passed to setResult by quit() just before finish, so the starting activity can
     * tell that the user left the group.
     */
    public static final int QUIT_GROUP_FLAG = 1;
    private SmartImageView mIvGroupAvatar;
    private TextView mTvGroupTitle;
    private TextView mTvGroupLeader;
    private TextView mTvGroupCreateTime;
    private TextView mTvGroupRank;
    private TextView mTvGroupMemberCount;
    private TextView mTvGroupCheckinRate;
    private TextView mTvGroupPoints;
    private TextView mTvGroupDesp;
    private TextView mTvGroupDespExpan;
    private TextView mTvGroupMotto;
    private TextView mTvGroupUserPoints;
    private TextView mTvGroupUserRank;
    private Group mCurGroup;
    private ScrollView rootView;
    /**
     * Stays -1 when the intent carries no "teamId"; fetchGroupInfo, badge, userRank and quit all
     * do nothing in that case.
     */
    private long mTeamId = -1;
    /**
     * Compared with the loaded group's leader id to decide whether the manage container is shown.
     */
    private long mUserId = -1;
    /**
     * True while the description is collapsed; the expand label's click handler flips it after
     * each redraw.
     */
    private boolean mGroupDespHide = true;
    private LinearLayout mGroupManageContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_group_desp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        Misc.disableHardwareAcceleration(findViewById(R.id.dashed_line_1));
        Misc.disableHardwareAcceleration(findViewById(R.id.dashed_line_2));
        Misc.disableHardwareAcceleration(findViewById(R.id.dashed_line_3));
        Misc.disableHardwareAcceleration(findViewById(R.id.dashed_line_4));
        Misc.disableHardwareAcceleration(findViewById(R.id.dashed_line_vertical_1));
        Misc.disableHardwareAcceleration(findViewById(R.id.dashed_line_vertical_2));
        Misc.disableHardwareAcceleration(findViewById(R.id.dashed_line_vertical_3));
        Misc.disableHardwareAcceleration(findViewById(R.id.dashed_line_vertical_4));

        rootView = (ScrollView) findViewById(R.id.root);
        mIvGroupAvatar = (SmartImageView) findViewById(R.id.group_avatar);
        mTvGroupTitle = (TextView) findViewById(R.id.group_title);
        mTvGroupLeader = (TextView) findViewById(R.id.group_leader);
        mTvGroupCreateTime = (TextView) findViewById(R.id.group_create_time);
        mTvGroupRank = (TextView) findViewById(R.id.group_rank);
        mTvGroupMemberCount = (TextView) findViewById(R.id.group_member_count);
        mTvGroupCheckinRate = (TextView) findViewById(R.id.group_checkin_rate);
        mTvGroupPoints = (TextView) findViewById(R.id.group_points);
        mTvGroupDesp = (TextView) findViewById(R.id.group_descp);
        mTvGroupMotto = (TextView) findViewById(R.id.group_motto);
        mTvGroupUserPoints = (TextView) findViewById(R.id.group_user_points);
        mTvGroupUserRank = (TextView) findViewById(R.id.group_user_rank);
        mGroupManageContainer = (LinearLayout) findViewById(R.id.group_manage);
        mGroupManageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(GroupManageActivity.createIntent(getApplicationContext()));
            }
        });

        mTvGroupDespExpan = (TextView) findViewById(R.id.group_descp_expan);
        mTvGroupDespExpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before fetchGroupInfo has stored a group are ignored, since there is no
                // description to redraw.
                if(mCurGroup != null) {
                    if(mGroupDespHide) {
                        // 999 lines is used as an effectively unlimited height, so the whole
                        // description shows.
                        mTvGroupDesp.setMaxLines(999);
                        mTvGroupDesp.setText(mCurGroup.description);
                        mTvGroupDespExpan.setText("隐藏");
                    } else {
                        mTvGroupDesp.setMaxLines(2);
                        mTvGroupDesp.setText(mCurGroup.description);
                        mTvGroupDespExpan.setText("展开");
                        // Posted so the scroll runs after the collapsed two-line text is laid out;
                        // scrolling at once would measure the old, taller layout.
                        rootView.post(new Runnable() {
                            public void run() {
                                rootView.fullScroll(ScrollView.FOCUS_UP);
                            }
                        });
                    }

                    mGroupDespHide = !mGroupDespHide;
                }
            }
        });

        // Read after the views are bound, because fetchGroupInfo below needs both ids.
        mTeamId = getIntent().getLongExtra("teamId", -1);
        mUserId = UserCache.userId(this);

        fetchGroupInfo();
    }

    /**
     * The progress dialog opened here is closed by fetchGroupUserInfo, which runs after this
     * request whether it succeeds or fails.
     */
    private void fetchGroupInfo() {
        // Without a team id neither the dialog nor any request is started.
        if (mTeamId != -1) {
            showProgressDialog();
            mClient.team(this, mTeamId, new ModelResponseHandler<Group>(Group.class) {
                @Override
                public void onSuccess(int statusCode, Group response) {
                    // A response that arrives after the activity has begun finishing leaves the
                    // views alone.
                    if(!isFinishing()) {
                        mCurGroup = response;
                        renderGroupInfo(response);
                        fetchGroupUserInfo();
                        // The container is only ever made visible here, never hidden, so for
                        // non-leaders its visibility is whatever the layout declares.
                        if(response != null && response.leader != null && mUserId == response.leader.id) {
                            mGroupManageContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(ModelResponseException error, JsonElement errorResponse) {
                    // The user request is still made after a failed group request, so the
                    // dialog-closing path in fetchGroupUserInfo runs.
                    fetchGroupUserInfo();
                    if(!GroupDespActivity.this.handleCommonException(error)) {
                        GroupDespActivity.this.showToast(error.getMessage());
                    }
                }

                @Override
                protected void onAuthenticationFailure() {
                    // On authentication failure fetchGroupUserInfo is not started, so the dialog
                    // is closed here directly.
                    dismissProgressDialog();
                    GroupDespActivity.this.showToast("登录超时，请退出重新登录");
                }
            });
        }
    }

    /**
     * Requests the standing of mUserId and, once the request ends, closes the progress dialog
     * opened by fetchGroupInfo.
     */
    private void fetchGroupUserInfo() {
        // Depends only on mUserId, not on mTeamId, and runs whether or not the group loaded.
        mClient.groupUserInfo(this,mUserId, new ModelResponseHandler<GroupUser>(GroupUser.class) {
            @Override
            public void onSuccess(int statusCode, GroupUser response) {
                renderGroupUserInfo(response);
                dismissProgressDialog();
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement errorResponse) {
                if(!GroupDespActivity.this.handleCommonException(error)) {
                    GroupDespActivity.this.showToast(error.getMessage());
                }
            }

            @Override
            protected void onAuthenticationFailure() {
                dismissProgressDialog();
                GroupDespActivity.this.showToast("登录超时，请退出重新登录");
            }
        });
    }

    /**
     * Requires group, group.forum and group.leader to be non-null, since all three are
     * dereferenced without checks.
     */
    private void renderGroupInfo(Group group) {
        mIvGroupAvatar.setImageUrl(group.emblemUrl);
        mTvGroupTitle.setText(group.forum.title);
        mTvGroupLeader.setText("组长：" + group.leader.nickname);
        mTvGroupCreateTime.setText("创办时间：" + DateFormatUtils.convertDate(group.createTime));
        // DateFormatUtils.convertDate formats the raw createTime value for display after the fixed
        // label.
        mTvGroupRank.setText("" + group.rank);
        // Shows current size over capacity, e.g. size 12 and quota 20 give "12/20".
        mTvGroupMemberCount.setText(group.size + "/" + group.quota);
        mTvGroupCheckinRate.setText(group.checkinRate);
        // Concatenating with "" turns the numeric field into text for setText.
        mTvGroupPoints.setText("" + group.points);
        mTvGroupMotto.setText(group.motto);
        mTvGroupDesp.setText(group.description);
    }

    private void renderGroupUserInfo(GroupUser groupUser) {
        mTvGroupUserPoints.setText("" + groupUser.points);
        mTvGroupUserRank.setText("" + groupUser.rank);
    }

    /**
     * The View parameter matches the signature Android expects for an android:onClick handler.
     */
    public void badge(View view) {
        if(mTeamId != -1) {
            startActivity(GroupBadgeActivity.createIntent(this, mTeamId));
        }
    }

    public void userRank(View view) {
        if(mTeamId != -1) {
            startActivity(GroupUserRankActivity.createIntent(this, mTeamId));
        }
    }

    /**
     * The message warns that the user's points in this group will be deleted; only the positive
     * button calls quit, and the negative one just closes the dialog.
     */
    public void quitGroup(View view) {
        new AlertDialog.Builder(this)
                .setMessage("退出小组会导致你在这个小组内的积分都被删除")
                .setTitle("退出小组").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        quit();
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    private void quit() {
        if(mTeamId != -1) {
            showProgressDialog();
            // The request is given the application context rather than the activity.
            mClient.quitGroup(this.getApplicationContext(), mTeamId, new DataResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JsonElement response) {
                    dismissProgressDialog();
                    // Clears the team id kept by GroupRouteController before reporting the result
                    // and closing the screen.
                    GroupRouteController.clearUserTeamId(getApplicationContext());
                    GroupDespActivity.this.setResult(QUIT_GROUP_FLAG);
                    GroupDespActivity.this.finish();
                }

                @Override
                public void onFailure(ModelResponseException error, JsonElement errorResponse) {
                    if(!GroupDespActivity.this.handleCommonException(error)) {
                        GroupDespActivity.this.showToast(error.getMessage());
                    }
                }

                @Override
                protected void onAuthenticationFailure() {
                    dismissProgressDialog();
                    GroupDespActivity.this.showToast("登录超时，请退出重新登录");
                }
            });
        }
    }

    /**
     * The "teamId" key must match the one read in onCreate.
     */
    public static Intent createIntent(Context context, long teamId) {
        Intent intent = new Intent(context, GroupDespActivity.class);
        intent.putExtra("teamId", teamId);
        return intent;
    }
}
