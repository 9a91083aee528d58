/*
 * Entry screen for creating a group. It loads the user's group join state and then their check-in
 * statistics, and uses both to gate the public and private group buttons. loadJoinState chains the
 * two UserApi calls with flatMap, storing joinState on the way and checkinDays on success, while
 * the IndicatorWrapper shows loading, failure or content and retries the load from the failure
 * view. A click either opens GroupCreateActivity with a GroupCreateType or shows a GroupTipsDialog
 * naming the unmet condition. A FinishEvent delivered through EventBusUtil closes the screen.
 */
package com.solvilix.biz.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizActivity;
import com.solvilix.biz.common.api.service.UserApi;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.model.GroupJoinState;
import com.solvilix.biz.common.model.UserStats;
import com.solvilix.biz.common.utils.EventBusUtil;
import com.solvilix.biz.common.utils.SpanBuilder;
import com.solvilix.biz.group.cview.GroupTipsDialog;
import com.solvilix.biz.group.create.GroupCreateType;
import com.solvilix.biz.misc.event.FinishEvent;

import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GroupCreateEntranceActivity extends BizActivity implements View.OnClickListener {

    /**
     * 用于标识正在加载中/加载失败的状态
     */
    private IndicatorWrapper indicatorWrapper;
    /**
     * 小组加入状态
     */
    private GroupJoinState joinState;
    /**
     * 用户的打卡天数
     */
    private int checkinDays;
    /**
     * Highlight colour and pixel text size, read once in onCreate and reused by every span in the
     * tips dialogs.
     */
    private int color;
    private int textSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_create_group_entrance);
        indicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        // Tapping retry on the failure indicator reruns the whole two-step load, join state
        // included.
        indicatorWrapper.setOnHandleFailureListener(new IndicatorWrapper.OnHandleFailureListener() {
            @Override
            public void onHandleFailure() {
                loadJoinState();
            }
        });
        findViewById(R.id.public_group).setOnClickListener(this);
        findViewById(R.id.private_group).setOnClickListener(this);
        findViewById(R.id.class_group).setOnClickListener(this);
        color = getResources().getColor(R.color.color_298_green_186_green);
        textSize = getResources().getDimensionPixelOffset(R.dimen.textsize30);

        loadJoinState();
        // Paired with the unregister in onDestroy, so the FinishEvent handler is only registered
        // while the activity exists.
        EventBusUtil.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    private void loadJoinState() {
        showLoading();
        // Join state is fetched first, and user stats are requested only after it arrives;
        // joinState is stored inside flatMap, so by the time onSuccess sets checkinDays both
        // fields are fresh. bindUntilEvent(DESTROY) drops the subscription when the activity is
        // destroyed, so neither callback runs against a dead screen.
        UserApi.getInstance(this).fetchGroupJoinState().flatMap(new Func1<GroupJoinState, rx.Observable<UserStats>>() {
            @Override
            public rx.Observable<UserStats> call(GroupJoinState joinState) {
                GroupCreateEntranceActivity.this.joinState = joinState;
                return UserApi.getInstance(GroupCreateEntranceActivity.this.getApplicationContext()).fetchUserStats();
            }
        }).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY)).subscribe(new SBRespHandler<UserStats>() {
            @Override
            public void onSuccess(UserStats respData) {
                checkinDays = respData.numCheckinDays;
                showContent();
            }

            @Override
            public void onFailure(RespException e) {
                showError();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Class groups skip every check and open directly, while the other two types first need
        // canCreateGroup and then their own check-in threshold.
        if(id == R.id.class_group){
            startActivity(GroupCreateActivity.createIntent(this, GroupCreateType.CREATE_CLASS_GROUP));
            return;
        }
        if(!canCreateGroup()) {
            showJoinGroupTips();
            return;
        }
        if(id == R.id.private_group){
            if(canCreatePrivateGroup()){
                startActivity(GroupCreateActivity.createIntent(this, GroupCreateType.CREATE_PRIVATE_GROUP));
            } else {
                showPrivateGroupTips();
            }
        } else if(id == R.id.public_group){
            if(canCreatePublicGroup()){
                startActivity(GroupCreateActivity.createIntent(this, GroupCreateType.CREATE_PUBLIC_GROUP));
            }else {
                showPublicGroupTips();
            }
        }
    }

    /**
     * Requires joinState.joined to be true and inTeam to be false; with joined=true and
     * inTeam=true it fails, and showJoinGroupTips then picks the inTeam message.
     */
    private boolean canCreateGroup(){
        return joinState.joined && !joinState.inTeam;
    }

    /**
     * Public groups need at least 30 check-in days, so 30 passes and 29 shows the public tips.
     */
    private boolean canCreatePublicGroup(){
        return checkinDays >= 30;
    }

    /**
     * Private groups need 7 days, so a user with 10 days can create a private group but not a
     * public one.
     */
    private boolean canCreatePrivateGroup(){
        return checkinDays >= 7;
    }

    /**
     * The highlighted day count in tips1 restates the threshold in canCreatePrivateGroup; changing
     * one means changing the other.
     */
    private void showPrivateGroupTips(){
        SpannableStringBuilder title = new SpanBuilder("创建").append("私密小组")
                .setColor(color).append("需满足以下条件：").build();
        SpannableStringBuilder tips1 = new SpanBuilder("1. 打卡满 ").append("7").setColor(color)
                .setTextSize(textSize).append(" 天；").build();
        SpannableStringBuilder tips2 = new SpanBuilder("2. 曾加入过小组；").build();

        // Inflated with no parent because the view is handed to the dialog as its content, not
        // attached here.
        RelativeLayout container = (RelativeLayout)getLayoutInflater()
                .inflate(R.layout.biz_item_create_group_tips, null);
        ((TextView)container.findViewById(R.id.title)).setText(title);
        ((TextView)container.findViewById(R.id.tips1)).setText(tips1);
        ((TextView)container.findViewById(R.id.tips2)).setText(tips2);

        SpannableStringBuilder buttonTxt = new SpanBuilder("好的").setColor(color).build();

        new GroupTipsDialog.Builder(this).setContentView(container).setButtonText(buttonTxt).setTitle("创建小组").show();
    }

    /**
     * Same layout as the private tips, but it shows the 30-day threshold from
     * canCreatePublicGroup.
     */
    private void showPublicGroupTips(){
        SpannableStringBuilder title = new SpanBuilder("创建").append("公开小组")
                .setColor(color).append("需满足以下条件：").build();
        SpannableStringBuilder tips1 = new SpanBuilder("1. 打卡满 ").append("30").setTextSize(textSize)
                .setColor(color).append(" 天；").build();
        SpannableStringBuilder tips2 = new SpanBuilder("2. 曾加入过小组；").build();

        RelativeLayout container = (RelativeLayout)getLayoutInflater()
                .inflate(R.layout.biz_item_create_group_tips, null);
        ((TextView)container.findViewById(R.id.title)).setText(title);
        ((TextView)container.findViewById(R.id.tips1)).setText(tips1);
        ((TextView)container.findViewById(R.id.tips2)).setText(tips2);

        SpannableStringBuilder buttonTxt = new SpanBuilder("好的").setColor(color).build();

        new GroupTipsDialog.Builder(this).setContentView(container).setButtonText(buttonTxt).setTitle("创建小组").show();
    }

    /**
     * Reached only when canCreateGroup fails; inTeam chooses between the message asking the user
     * to leave their current group and the one asking them to join a group first.
     */
    private void showJoinGroupTips(){
        SpannableString msg;
        if(joinState.inTeam) {
            msg = new SpannableString("你已经加入了一个小组，请退出后再来吧。");
        } else {
            msg = new SpannableString("你还没有加入过任何小组哦，在创建自己的小组前，先加入其他小组感受一下吧。");
        }

        SpannableStringBuilder buttonTxt = new SpanBuilder("好的").setColor(color).build();

        new GroupTipsDialog.Builder(this).setMessage(msg).setButtonText(buttonTxt).setTitle("创建小组").show();
    }

    /**
     * 收到事件后直接关闭界面
     */
    public void onEventMainThread(FinishEvent event) {
        finish();
    }
    /**
     * 正在加载中的状态
     */
    public void showLoading() {
        // The null check covers a call made before onCreate has assigned the wrapper.
        if (indicatorWrapper != null) {
            indicatorWrapper.showLoading();
        }
    }

    /**
     * 加载失败的状态
     */
    private void showError() {
        if (indicatorWrapper != null) {
            indicatorWrapper.showFailure();
        }
    }

    private void showContent(){
        if (indicatorWrapper != null) {
            indicatorWrapper.showContent();
        }
    }

    /**
     * Builds the launch intent; this screen reads no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, GroupCreateEntranceActivity.class);
    }
}
