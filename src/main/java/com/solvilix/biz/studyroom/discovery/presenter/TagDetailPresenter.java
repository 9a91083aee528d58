/*
 * Tag detail presenter with two ways in: loadTag takes a full tag, while loadTagById takes an id
 * plus a callback that receives the title to show.
 */
package com.solvilix.biz.studyroom.discovery.presenter;

import com.solvilix.biz.common.mvp3.SBMvpPresenter;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.discovery.api.StudyRoomDiscoveryApi;
import com.solvilix.biz.studyroom.discovery.view.TagDetailView;

import rx.functions.Action1;

public interface TagDetailPresenter extends SBMvpPresenter<StudyRoomDiscoveryApi, TagDetailView> {
  void loadTag(StudyRoomTag initTag);

  void loadTagById(String id, Action1<String> displayTitle);
}
