/*
 * Search screen presenter over the discovery API and SearchView; its activity calls initSearch()
 * right after start().
 */
package com.solvilix.biz.studyroom.discovery.presenter;

import com.solvilix.biz.common.mvp3.SBMvpPresenter;
import com.solvilix.biz.studyroom.discovery.api.StudyRoomDiscoveryApi;
import com.solvilix.biz.studyroom.discovery.view.SearchView;

public interface SearchPresenter extends SBMvpPresenter<StudyRoomDiscoveryApi, SearchView> {
  void initSearch();
}
