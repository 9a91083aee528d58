package com.solvilix.biz.studyroom.home.contract;

import com.solvilix.base.mvp3.ViewModel;

/**
 * Actions the home content view calls back on. The home presenter implements them and registers
 * itself via setModel.
 */
public interface StudyRoomHomeView extends ViewModel {
  void selectAllTab();

  void selectFollowingTab();

  void selectHotTab();

  void showMessageTab();

  void showTag();

  void showLoading();

  void hideLoading();

  void showEmptyState();
}
