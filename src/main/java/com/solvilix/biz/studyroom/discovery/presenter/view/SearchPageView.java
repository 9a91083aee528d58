package com.solvilix.biz.studyroom.discovery.presenter.view;

import com.solvilix.base.mvp3.ViewModel;

/**
 * What the search screen reports: the tab picked and the keyword to search.
 */
public interface SearchPageView extends ViewModel {
  void search(String keyword);

  void setMode(int tab);
}
