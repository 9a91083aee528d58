/*
 * Hosts the study-room search screen: onCreate builds the presenter, attaches the shared discovery
 * model, a search view and a scope, starts it and calls initSearch(). The activity keeps only the
 * presenter, so the view is reached through the presenter and is given the toolbar last, after the
 * search is set up. onDestroy destroys the presenter.
 */
package com.solvilix.biz.studyroom.discovery.activity;

import android.os.Bundle;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.studyroom.discovery.model.remote.StudyRoomDiscoveryModelImpl;
import com.solvilix.biz.studyroom.discovery.presenter.SearchPresenter;
import com.solvilix.biz.studyroom.discovery.view.impl.StudyRoomSearchViewImpl;

/**
 * 学习圈搜索页面
 */

public class StudyRoomSearchActivity extends SnapshotFeedbackActivity {

  private SearchPresenter presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.biz_activity_studyroom_search);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    presenter = new com.solvilix.biz.studyroom.discovery.presenter2.SearchPresenter();
    StudyRoomSearchViewImpl view = new StudyRoomSearchViewImpl(this);

    presenter.setModel(new StudyRoomDiscoveryModelImpl());
    presenter.attachView(view);
    presenter.attachScope(initScope());

    presenter.start();
    presenter.initSearch();

    view.setToolbar(initToolbar());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    presenter.destroy();
  }
}
