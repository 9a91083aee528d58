/*
 * Serves the signed-in user from UserPreferences and reaches the coin and check-in services
 * through singletons built on the application context.
 */
package com.solvilix.biz.profile.api.impl;

import com.google.gson.JsonElement;
import com.solvilix.api.checkin.CheckinApiService;
import com.solvilix.api.coins.CoinsService;
import com.solvilix.api.coins.model.UserAccount;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.mvp.BaseBizModel;
import com.solvilix.biz.profile.api.UserApi;

import rx.Observable;

public class UserApiImpl extends BaseBizModel implements UserApi {

    @Override
    public User getUser() {
        return UserPreferences.getUser(AppContextHolder.getContext());
    }

    @Override
    public Observable<UserAccount> getUserAccount() {
        return CoinsService.getInstance(AppContextHolder.getContext()).getUserCoins();
    }

    @Override
    public Observable<JsonElement> getCheckinInfo() {
        // The stored user is read again on each call and its userId converted to text, so the
        // check-in data follows whichever user is currently saved.
        return CheckinApiService.getInstance(AppContextHolder.getContext()).fetchUserCheckinDays(getUser().userId + "");
    }
}
