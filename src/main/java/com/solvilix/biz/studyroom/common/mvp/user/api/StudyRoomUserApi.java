/*
 * Follow and unfollow requests by user id, each returning the raw JSON response as an Observable.
 */
package com.solvilix.biz.studyroom.common.mvp.user.api;

import com.google.gson.JsonElement;
import com.solvilix.biz.common.mvp3.SBMvpModel;

import rx.Observable;

public interface StudyRoomUserApi extends SBMvpModel {

    Observable<JsonElement> follow(String id);

    Observable<JsonElement> unfollow(String id);

}
