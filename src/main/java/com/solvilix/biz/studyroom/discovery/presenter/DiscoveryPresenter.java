/*
 * Discovery screen presenter over the discovery API and DiscoveryView; its activity calls
 * loadDiscovery() right after start().
 */
package com.solvilix.biz.studyroom.discovery.presenter;

import com.solvilix.biz.common.mvp3.SBMvpPresenter;
import com.solvilix.biz.studyroom.discovery.api.StudyRoomDiscoveryApi;
import com.solvilix.biz.studyroom.discovery.view.DiscoveryView;

public interface DiscoveryPresenter extends SBMvpPresenter<StudyRoomDiscoveryApi, DiscoveryView> {
  void loadDiscovery();
}
