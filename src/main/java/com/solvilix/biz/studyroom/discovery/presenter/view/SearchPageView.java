package com.solvilix.biz.studyroom.discovery.presenter.view;

import com.solvilix.base.mvp3.ViewModel;

/**
 * Search screen output: the keyword that was searched and how many results it found.
 */
public interface SearchPageView extends ViewModel {
  void showKeyword(String keyword);

  void showResultCount(int count);
}
