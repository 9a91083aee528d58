/*
 * View model of the discovery page: it shows the tag list, an empty state or one tag.
 */
package com.solvilix.biz.studyroom.discovery.presenter.view;

import com.solvilix.base.mvp3.ViewModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;

public interface DiscoveryPageView extends ViewModel {
  void showTagList();

  void showEmptyState();

  void showTag(StudyRoomTag tag);
}
