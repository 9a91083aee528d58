/*
 * Shows a group's full details from a Group passed as JSON in the "model" extra, with no network
 * request. onCreate parses the JSON and fills the GroupHeaderFragment declared in the layout. The
 * fragment's join button is hidden and its description is shown with no practical line limit.
 */
package com.solvilix.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvilix.community.R;
import com.solvilix.community.fragment.GroupHeaderFragment;
import com.solvilix.community.model.Group;
import com.solvilix.community.utils.DateFormatUtils;
import com.solvilix.model.Model;

public class GroupDespDetailActivity extends CommunityBaseActivity {
    private GroupHeaderFragment mHeaderFragment;
    private String mStrGroupModel;
    private long mTeamId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_group_desp_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        Intent intent = getIntent();
        mStrGroupModel = intent.getStringExtra("model");
        mTeamId = intent.getLongExtra("teamId",-1);
        // The header fragment is part of the layout, so it exists as soon as setContentView
        // returns.
        mHeaderFragment = (GroupHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.header);
        mHeaderFragment.setGroupExspanVisility(false);
        // If the JSON cannot be turned into a Group, a toast is shown and the header keeps its
        // empty state.
        Group group = Model.fromJson(mStrGroupModel, Group.class);
        if(null != group) {
            renderGroupInfo(group);
        } else {
            showToast("获取小组数据失败!");
        }
    }
    private void renderGroupInfo(Group group) {
        mHeaderFragment.setGroupAvatar(group.emblemUrl);
        mHeaderFragment.setGroupRank("" + group.rank);
        mHeaderFragment.setGroupCheckinPercent(group.checkinRate);
        mHeaderFragment.setGroupPoint("" + group.points);
        mHeaderFragment.setGroupTitle(group.name);
        // Requires group.leader to be non-null.
        mHeaderFragment.setGroupLeader("组长：" + group.leader.nickname);
        mHeaderFragment.setGroupMotto(group.motto);
        mHeaderFragment.setGroupDesp(group.description);
        mHeaderFragment.setTeamId(mTeamId);
        // 999 lines lets the whole description show.
        mHeaderFragment.setGroupDespMaxLine(999);
        mHeaderFragment.setJoinBtnVisibility(false);
        String strDate = "创办时间：" + DateFormatUtils.convertDate(group.createTime);
        mHeaderFragment.setGroupFoundDate(strDate);
    }
    /**
     * model should be a Group serialized so that Model.fromJson can read it back; the receiving
     * screen uses -1 when teamId is absent.
     */
    public static Intent createIntent(Context context, String model, long teamId) {
        Intent i = new Intent();
        i.setClass(context,GroupDespDetailActivity.class);
        i.putExtra("model", model);
        i.putExtra("teamId", teamId);
        return i;
    }
}
