/*
 * Decides where group entry points lead, based on a team id stored in SharedPreferences: -1 means
 * not yet known, 0 means the user has no team, and any other value is the user's own team. Each
 * entry point reads the stored id and, when it is unknown, asks the server via myGroupInfo, saving
 * the answer before navigating. A 404 from that call is treated as "no team". routeMyGroup can
 * fall through to goToGroupNotifyTeam, and both call clearAllNotify so shown notifications are
 * dismissed on the server.
 */
package com.solvilix.community.helper;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.app.BaseActivity;
import com.solvilix.community.activity.GroupActivity;
import com.solvilix.community.activity.UserGroupActivity;
import com.solvilix.community.model.GroupNotice;
import com.solvilix.community.model.GroupNotify;
import com.solvilix.community.model.GroupNotifyInfo;
import com.solvilix.community.model.Team;
import com.solvilix.community.utils.SharedPreferencesUtils;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;

import java.util.List;

/**
 *
 * 小组路由控制器
 */
public class GroupRouteController {


    /**
     * Sentinel values stored under COMMUNITY_SP_USER_TEAM_ID; getUserTeamId also returns the
     * unknown value when nothing is stored.
     */
    private static final long USER_TEAM_ID_UNKNOWN = -1;
    private static final long USER_TEAM_ID_NONE = 0;
    private static final String COMMUNITY_SP_USER_TEAM_ID = "teamId";

    //初始化回调
    public static interface InitCallBack{

        //没有小组
        void hasNoTeam();
    }

    //初始化用户所在小组信息
    public static void init(final BaseActivity<? extends APIClient> activity,
                            final InitCallBack callBack) {
        // Saves the fetched team id. On a 404 it saves "none" and calls hasNoTeam; other failures
        // leave the stored value untouched.
        final APIClient client = activity.getClient();
        client.myGroupInfo(
                activity, new ModelResponseHandler<Team>(Team.class) {
                    @Override
                    public void onSuccess(int statusCode, Team team) {
                        saveUserTeamId(activity, team.team.id);
                    }

                    @Override
                    public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                        if (e.getStatusCode() == 404) {
                            saveUserTeamId(activity, USER_TEAM_ID_NONE);
                            if(callBack != null) {
                                callBack.hasNoTeam();
                            }
                        }
                    }
                });
    }

    //没有小组
    public static boolean ensureNoGroup(Context context){
        // True only after a 404 has stored "none"; an unknown id returns false.
        return getUserTeamId(context) == USER_TEAM_ID_NONE;
    }


    //我的小组入口
    public  static void routeMyGroup(final BaseActivity<? extends APIClient> activity,
                                     final GroupNotify notify){
        // Three cases: unknown fetches first, "none" goes to the notified team or the default
        // page, and a known id opens the user's own group directly.
        final long userTeamId = getUserTeamId(activity);
        if(userTeamId == USER_TEAM_ID_UNKNOWN){
            activity.showProgressDialog();
            //网络请求
            activity.getClient().myGroupInfo(activity,new ModelResponseHandler<Team>(Team.class) {
                @Override
                public void onSuccess(int statusCode, Team model) {
                    activity.dismissProgressDialog();
                    saveUserTeamId(activity, model.team.id);
                    clearAllNotify(activity, notify);
                    activity.startActivity(GroupActivity.createMyGroupIntent(activity,notify.getInfo()));
                }

                @Override
                public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                    // A non-404 failure only closes the dialog: nothing is saved and no screen is
                    // opened.
                    if (e.getStatusCode() == 404) {
                        saveUserTeamId(activity, USER_TEAM_ID_NONE);
                        // The progress dialog is still showing here; goToGroupNotifyTeam dismisses
                        // it on each of its paths.
                        goToGroupNotifyTeam(activity, notify);
                    }else{
                        activity.dismissProgressDialog();
                    }
                }
            });

        }else if(userTeamId == USER_TEAM_ID_NONE){
            goToGroupNotifyTeam(activity,notify);
        }else{
            //跳转到我的小组
            activity.startActivity(GroupActivity.createMyGroupIntent(activity,notify.getInfo()));
            clearAllNotify(activity, notify);
        }

    }

    //跳转到小组通知的小组
    private  static void goToGroupNotifyTeam(final BaseActivity<? extends APIClient> activity,
                                             final GroupNotify notify){
        // With pending notifications, the team of the first returned notification opens as a
        // non-member view; with an empty result, the default group page opens.
        if (notify.hasNewTopic() || notify.hasNotice()) {
            activity.showProgressDialog();
            activity.getClient().groupNotification(activity,new ModelResponseHandler<GroupNotice>(GroupNotice.class) {
                @Override
                public void onSuccess(int statusCode, List<GroupNotice> model) {
                    activity.dismissProgressDialog();
                    if(model != null && !model.isEmpty()){
                        gotoUserActivity(activity,model.get(0).teamId,false,notify.getInfo());
                    }
                    else {
                        activity.startActivity(GroupActivity.createDefaultIntent(activity));
                    }
                    clearAllNotify(activity, notify);
                }

                @Override
                public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                    activity.dismissProgressDialog();
                    // A non-404 failure opens nothing, but the notifications are still cleared.
                    if(e.getStatusCode() == 404){
                        activity.startActivity(GroupActivity.createDefaultIntent(activity));
                    }
                    clearAllNotify(activity, notify);
                }
            });
        }else{
            // Closes the dialog left open when routeMyGroup reaches this method through its 404
            // path.
            activity.dismissProgressDialog();
            activity.startActivity(GroupActivity.createDefaultIntent(activity));
            clearAllNotify(activity, notify);
        }
    }

    //清空所有通知
    private static void clearAllNotify(BaseActivity<? extends APIClient> activity,
                                       GroupNotify notify){
        // Each set flag sends its own ignore request; the plain DataResponseHandler result is not
        // checked here.
        if(notify.hasNotice()) {
            activity.getClient().ignoreNotification(activity, notify.getNoticeNotifyId(),
                    new DataResponseHandler());
        }
        if (notify.hasNewTopic()){
            activity.getClient().ignoreNotification(activity, notify.getNewTopicNotifyId(),
                    new DataResponseHandler());
        }
    }


    //跳转到小组
    public static void route(final BaseActivity<? extends APIClient> activity,final long teamId){
        // A null activity or a non-positive team id (which includes the 0 and -1 sentinels) does
        // nothing.
        if(activity == null || teamId <= 0){
            return;
        }
        final long oldUserTeamId = getUserTeamId(activity);
        // Example: with 12 stored, route(12) opens the team as its member, route(7) opens it as a
        // non-member, and with 0 stored any team opens as a non-member.
        if(oldUserTeamId == teamId){
            gotoUserActivity(activity, teamId, true);
        }else if(oldUserTeamId != USER_TEAM_ID_UNKNOWN){
            gotoUserActivity(activity, teamId, false);
        }else {
            activity.showProgressDialog();
            activity.getClient().myGroupInfo(
                    activity, new ModelResponseHandler<Team>(Team.class) {
                        @Override
                        public void onSuccess(int statusCode, Team team) {
                            saveUserTeamId(activity,team.team.id);
                            gotoUserActivity(activity, teamId, team.team.id == teamId);
                            activity.dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                            // On a non-404 failure the id stays unknown, so the next call asks
                            // again; navigation still happens as a non-member.
                            if(e.getStatusCode() == 404){
                                saveUserTeamId(activity, USER_TEAM_ID_NONE);
                            }
                            gotoUserActivity(activity, teamId, false);
                            activity.dismissProgressDialog();
                        }
                    });
        }
    }

    /**
     * Resets to unknown so the next routing call refetches the user's team from the server.
     */
    public static void clearUserTeamId(Context context){
        if(context != null){
            SharedPreferencesUtils.save(
                    context, COMMUNITY_SP_USER_TEAM_ID, USER_TEAM_ID_UNKNOWN);
        }
    }

    public static void saveUserTeamId(Context context,long teamId){
        if(context != null){
            SharedPreferencesUtils.save(
                    context, COMMUNITY_SP_USER_TEAM_ID, teamId);
        }
    }

    private static long getUserTeamId(Context context){
        // A null context is treated as unknown, which sends callers down the fetch path.
        return context != null ? SharedPreferencesUtils.get(
                context, COMMUNITY_SP_USER_TEAM_ID, USER_TEAM_ID_UNKNOWN) : USER_TEAM_ID_UNKNOWN;
    }


    /**
     * Opens the team screen, telling it whether the team is the user's own.
     */
    private static void gotoUserActivity(Context context,long teamId,boolean isCurrentUser) {
        context.startActivity(UserGroupActivity.createIntent(
                context,teamId,isCurrentUser));
    }

    /**
     * Same as above, but builds the notify intent, which also carries the notification info.
     */
    private static void gotoUserActivity(Context context,long teamId,boolean isCurrentUser,GroupNotifyInfo info) {
        context.startActivity(UserGroupActivity.createNotifyIntent(
                context,teamId,isCurrentUser,info));
    }

}
