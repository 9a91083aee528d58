package com.solvilix.biz.studyroom.home.api.impl;

import com.google.gson.JsonElement;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.api.service.StudyRoomService;
import com.solvilix.biz.common.api.service.BaseService;
import com.solvilix.biz.studyroom.common.model.MessageIds;
import com.solvilix.biz.studyroom.common.model.StudyRoomMessageCount;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostPage;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.home.api.StudyRoomHomeApi;

import java.util.List;

import rx.Observable;

/**
 * Each call gets the StudyRoomService instance for the application context. All three post lists
 * ask for a fixed page size of 20.
 */
public class StudyRoomHomeApiImpl extends BaseService implements StudyRoomHomeApi {
  @Override
  public Observable<StudyRoomPostPage> fetchPosts(int pageIndex) {
    return StudyRoomService.getInstance(AppContextHolder.getContext()).fetchMainPosts(pageIndex, 20);
  }

  @Override
  public Observable<StudyRoomPostPage> fetchUserPosts(String userId, int pageIndex) {
    // The home presenter passes the current user's id string here.
    return StudyRoomService.getInstance(AppContextHolder.getContext()).fetchUserPosts(userId, pageIndex, 20);
  }

  @Override
  public Observable<StudyRoomPostPage> fetchHotPosts(int pageIndex) {
    return StudyRoomService.getInstance(AppContextHolder.getContext()).fetchFavouritePosts(pageIndex, 20);
  }

  @Override
  public Observable<StudyRoomTag> fetchTag() {
    return StudyRoomService.getInstance(AppContextHolder.getContext()).fetchTopTag();
  }

  @Override
  public Observable<StudyRoomMessageCount> fetchMessageCount() {
    return StudyRoomService.getInstance(AppContextHolder.getContext()).fetchNewMessageCount();
  }

  @Override
  public Observable<JsonElement> markMessagesRead(List<String> messageIds) {
    // The ids are sent wrapped in a MessageIds body.
    MessageIds message = new MessageIds(messageIds);
    return StudyRoomService.getInstance(AppContextHolder.getContext()).updateMessage(message);
  }
}
