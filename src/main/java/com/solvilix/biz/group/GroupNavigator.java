/*
 * Routes the user into team screens, from a notification or from a team link, using a team id
 * cached per user through TeamIdStore. The cached value has three states: -1 means unknown, 0
 * means no team, and a positive value is the user's own team. When it is unknown, a loading
 * indicator is shown and GroupService is asked for the user's team on an IO thread; the answer is
 * cached and acted on back on the main thread. Notification paths also post tracking events
 * through reportNotifyEvents.
 */
package com.solvilix.biz.group;

import android.app.Activity;
import android.content.Context;

import com.solvilix.base.android.BaseActivity;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.api.service.GroupService;
import com.solvilix.biz.common.model.GroupNotify;
import com.solvilix.biz.common.model.GroupUser;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.group.activity.GroupNotificationActivity;
import com.solvilix.biz.group.activity.MyGroupActivity;
import com.solvilix.biz.group.activity.UserGroupActivity;
import com.solvilix.biz.misc.event.TextEvent;
import com.solvilix.community.activity.GroupActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GroupNavigator {

    /**
     * Passes a freshly built GroupNotify, so the screen chosen depends on what that default
     * object's type checks return.
     */
    public static void openGroupHome(BaseActivity aty) {
        openNotify(aty, new GroupNotify());
    }

    // 按通知类型进入组队
    public static void openNotify(final BaseActivity aty, final GroupNotify gn) {
        // Example: a cached 0 opens the generic group screen and a cached 57 opens team 57, both
        // without a network call.
        final long teamId = loadSavedTeamId(aty);
        if (teamId == -1) { // 未缓存小组
            aty.showLoading();
            GroupService.getInstance(aty)
                    .getMyGroupInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SBRespHandler<GroupUser>() {
                        @Override
                        public void onSuccess(GroupUser user) {
                            aty.dismissLoading();
                            // Caching the fetched id before opening lets the next call skip the
                            // request.
                            selectTeam(aty, user.team.id);
                            openNotifyTarget(aty, gn, user.team.id);
                            reportNotifyEvents(gn);
                        }

                        @Override
                        public void onFailure(RespException error) {
                            aty.dismissLoading();
                            // Only a 404 data error is taken to mean no team and is cached as 0.
                            // Any other failure just hides the loading indicator, opens nothing
                            // and leaves the cache at -1, so the next call fetches again.
                            if (isDataError404(error)) {
                                selectTeam(aty, 0);
                                openNotifyMain(aty, gn);
                            }
                        }
                    });
        } else if (teamId == 0) { // 明确未组队
            openNotifyMain(aty, gn);
        } else { // 已组队
            openNotifyTarget(aty, gn, teamId);
            reportNotifyEvents(gn);
        }
    }

    /**
     * Broadcast is tested before badge, so a notification matching both opens the notification
     * list.
     */
    private static void openNotifyTarget(Activity aty, GroupNotify gn, long teamId) {
        if (gn.isBroadcastNotify()) {
            aty.startActivity(GroupNotificationActivity.createIntent(aty, teamId));
        } else if (gn.isGroupBadgeNotify()) {
            aty.startActivity(MyGroupActivity.createNotifyIntent(aty, teamId, true));
        } else {// 默认
            aty.startActivity(MyGroupActivity.createNotifyIntent(aty, teamId, false));
        }
    }

    /**
     * Reports the events itself, so the no-team paths in openNotify do not report them a second
     * time.
     */
    private static void openNotifyMain(BaseActivity aty, GroupNotify gn) {
        reportNotifyEvents(gn);
        aty.startActivity(GroupActivity.createDefaultIntent(aty));
    }

    // 上报通知事件
    private static void reportNotifyEvents(GroupNotify gn) {
        // The tests are independent, so a notification matching several types posts one event for
        // each.
        if (gn.isBroadcastNotify()) {
            EventBusHelper.post(new TextEvent("team.notification"));
        }
        if (gn.isNewTopicNotify()) {
            EventBusHelper.post(new TextEvent("team.notification.new_thread"));
        }
        if (gn.isGroupBadgeNotify()) {
            EventBusHelper.post(new TextEvent("team.notification.team_badge"));
        }
    }

    // 进入小组
    public static void openTeam(final BaseActivity aty, final long teamId) {
        if (aty == null || teamId <= 0) return;
        long saved = loadSavedTeamId(aty);
        if (saved == teamId) { // 我的小组
            startTeamActivity(aty, teamId, true);
        } else if (saved != -1) { // 别的小组
            startTeamActivity(aty, teamId, false);
        } else { // 未缓存小组
            aty.showLoading();
            GroupService.getInstance(aty)
                    .getMyGroupInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SBRespHandler<GroupUser>() {
                        @Override
                        public void onSuccess(GroupUser user) {
                            selectTeam(aty, user.team.id);
                            // The own-team screen is chosen only when the fetched team equals the
                            // requested id.
                            startTeamActivity(aty, teamId, user.team.id == teamId);
                            aty.dismissLoading();
                        }

                        @Override
                        public void onFailure(RespException error) {
                            if (isDataError404(error)) {
                                selectTeam(aty, 0);
                            }
                            // Every failure still opens the requested team in the visitor screen;
                            // only a 404 also caches 0.
                            startTeamActivity(aty, teamId, false);
                            aty.dismissLoading();
                        }
                    });
        }
    }

    private static void startTeamActivity(Context context, long teamId, boolean isMine) {
        if (isMine) {
            context.startActivity(MyGroupActivity.createIntent(context, teamId));
        } else {
            context.startActivity(UserGroupActivity.createIntent(context, teamId));
        }
    }

    // 清除缓存的小组
    public static void clearTeamSelection(Context context) {
        // Resetting to -1 marks the team as unknown, so the next navigation fetches it again.
        if (context != null) TeamIdStore.saveTeamId(context, -1);
    }

    // 缓存小组 id
    public static void selectTeam(Context context, long teamId) {
        if (context != null) TeamIdStore.saveTeamId(context, teamId);
    }

    private static long loadSavedTeamId(Context context) {
        return TeamIdStore.loadTeamId(context);
    }

}
