/*
 * View model of the tag detail page: a post list, a user list or an empty view.
 */
package com.solvilix.biz.studyroom.discovery.presenter.view;

import com.solvilix.base.mvp3.ViewModel;

public interface TagDetailPageView extends ViewModel {
  void showPostList();

  void showUserList();

  void showEmptyView();
}
