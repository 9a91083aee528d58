/*
 * Gives the profile screens the signed-in user, read synchronously, plus that user's coin account
 * and check-in data as Observables.
 */
package com.solvilix.biz.profile.api;

import com.google.gson.JsonElement;
import com.solvilix.api.coins.model.UserAccount;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.mvp.BizModel;

import rx.Observable;

public interface UserApi extends BizModel {

    User getUser();

    Observable<UserAccount> getUserAccount();

    Observable<JsonElement> getCheckinInfo();
}
