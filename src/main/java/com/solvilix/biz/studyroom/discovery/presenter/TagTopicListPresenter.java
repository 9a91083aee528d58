/*
 * Tag topic list presenter over the discovery API and TagListView; its activity calls loadTopics()
 * right after start().
 */
package com.solvilix.biz.studyroom.discovery.presenter;

import com.solvilix.biz.common.mvp3.SBMvpPresenter;
import com.solvilix.biz.studyroom.discovery.api.StudyRoomDiscoveryApi;
import com.solvilix.biz.studyroom.discovery.view.TagListView;

public interface TagTopicListPresenter extends SBMvpPresenter<StudyRoomDiscoveryApi, TagListView> {
  void loadTopics();
}
