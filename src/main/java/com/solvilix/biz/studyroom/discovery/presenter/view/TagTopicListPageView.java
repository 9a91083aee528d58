/*
 * View model of the tag topic list, which is given one tag per showTag call.
 */
package com.solvilix.biz.studyroom.discovery.presenter.view;

import com.solvilix.base.mvp3.ViewModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;

public interface TagTopicListPageView extends ViewModel {
  void showTag(StudyRoomTag tags);
}
