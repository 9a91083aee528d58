/*
 * Supplies the data of the discovery, search and tag screens. Each method gets the
 * StudyRoomService instance for the application context and returns that service's Observable as
 * it is. The only thing added is a page size of 20, on the calls that take one.
 */
package com.solvilix.biz.studyroom.discovery.model.remote;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.api.service.StudyRoomService;
import com.solvilix.biz.common.mvp3.SBMvpSimplePresenter;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostPage;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.model.StudyRoomTagList;
import com.solvilix.biz.studyroom.common.model.StudyRoomUserList;
import com.solvilix.biz.studyroom.discovery.api.StudyRoomDiscoveryApi;

import rx.Observable;

/**
 * 发现相关数据源，分页请求每页 20 条
 */
public class StudyRoomDiscoveryModelImpl extends SBMvpSimplePresenter implements StudyRoomDiscoveryApi {
  @Override
  public Observable<StudyRoomTagList> getTagList(int page) {
    // Unlike the other paged calls, no page size is passed here, so the size is whatever
    // fetchHotTags uses.
    return StudyRoomService.getInstance(AppContextHolder.getContext())
        .fetchHotTags(page);
  }

  @Override
  public Observable<StudyRoomTagList> getRecommendedTagList(int page) {
    return StudyRoomService.getInstance(AppContextHolder.getContext())
        .fetchSpecialTags(page, 20);
  }

  @Override
  public Observable<StudyRoomPostPage> getRecentPosts(int page) {
    return StudyRoomService.getInstance(AppContextHolder.getContext())
        .fetchHottestPosts(page, 20);
  }

  @Override
  public Observable<StudyRoomPostPage> getTagPosts(StudyRoomTag tag, int page) {
    // Only the tag's id is sent, and the tag must not be null since its field is read here.
    return StudyRoomService.getInstance(AppContextHolder.getContext())
        .fetchTagPosts(tag.id, page, 20);
  }

  @Override
  public Observable<StudyRoomPostPage> searchPosts(String keyword, int page) {
    return StudyRoomService.getInstance(AppContextHolder.getContext())
        .searchPosts(keyword, page, 20);
  }

  /**
   * The keyword is passed as the search term of the user search, 20 users per page.
   */
  @Override
  public Observable<StudyRoomUserList> searchUsers(String keyword, int page) {
    return StudyRoomService.getInstance(AppContextHolder.getContext())
        .searchUsers(keyword, page, 20);
  }

  @Override
  public Observable<StudyRoomTag> getTag(String name) {
    // The name argument is passed to fetchTag unchanged.
    return StudyRoomService.getInstance(AppContextHolder.getContext())
        .fetchTag(name);
  }
}
