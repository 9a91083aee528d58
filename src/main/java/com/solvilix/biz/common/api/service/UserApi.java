package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.solvilix.base.http.SBClient;
import com.solvilix.biz.common.api.GroupApi;
import com.solvilix.biz.common.model.GroupJoinState;
import com.solvilix.biz.common.model.UserStats;

import rx.Observable;

/**
 * The user's own state that group creation is gated on: whether the user is, or has been, in a
 * group, and the user's stats (check-in days). Both are GroupApi endpoints.
 */
public class UserApi extends BaseService {

    private static UserApi instance;
    private GroupApi api;

    public static UserApi getInstance(Context context) {
        if (instance == null) {
            instance = new UserApi(SBClient.getInstance(context).getClient().create(GroupApi.class));
        }
        return instance;
    }

    public UserApi(GroupApi api) {
        this.api = api;
    }

    public Observable<GroupJoinState> fetchGroupJoinState() {
        return unwrapResponse(api.fetchUserGroupJoinState());
    }

    public Observable<UserStats> fetchUserStats() {
        return unwrapResponse(api.fetchUserStats());
    }
}
