package com.solvilix.biz.studyroom.common.mvp.user.api;

import com.google.renamedgson.JsonElement;
import com.solvilix.biz.common.mvp3.SBMvpModel;

import rx.c_2;

/**
 * Both calls take the target user's id and emit the JSON response.
 */
public interface StudyRoomUserApi extends SBMvpModel {

    c_2<JsonElement> follow(String id);

    c_2<JsonElement> unfollow(String id);

}
