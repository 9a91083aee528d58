/*
 * Hosts the study-room discovery screen. onCreate inflates the layout, builds the presenter and
 * gives it a remote model, this screen's view and a scope, then starts it and asks it to load the
 * discovery content. The view builds and handles the options menu. A back press is first offered
 * to the PostPermissionQuery components, and the default back runs only if none of them handles
 * it. onDestroy drops the view reference and destroys the presenter.
 */
package com.solvilix.biz.studyroom.discovery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.studyroom.common.mvp.post.presenter.PostPermissionQuery;
import com.solvilix.biz.studyroom.discovery.model.remote.StudyRoomDiscoveryModelImpl;
import com.solvilix.biz.studyroom.discovery.presenter.DiscoveryPresenter;
import com.solvilix.biz.studyroom.discovery.view.impl.StudyRoomDiscoveryViewImpl;

import java.util.List;

/**
 * 学习圈发现页面
 */

public class StudyRoomDiscoveryActivity extends SnapshotFeedbackActivity {

  private StudyRoomDiscoveryViewImpl view;
  private DiscoveryPresenter presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.biz_activity_studyroom_discovery);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    initToolbar().setTitle(R.string.biz_text_studyroom_discovery_title);

    // The concrete presenter comes from the presenter2 package and is held through the
    // DiscoveryPresenter interface.
    presenter = new com.solvilix.biz.studyroom.discovery.presenter2.DiscoveryPresenter();
    view = new StudyRoomDiscoveryViewImpl(this);

    presenter.setModel(new StudyRoomDiscoveryModelImpl());
    presenter.attachView(view);
    presenter.attachScope(initScope());

    presenter.start();
    presenter.loadDiscovery();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    view = null;
    presenter.destroy();
  }

  @Override
  public void onBackPressed() {
    List<PostPermissionQuery> components = getComponents(PostPermissionQuery.class);
    boolean handled = false;
    //noinspection Convert2streamapi
    for (PostPermissionQuery component : components) {
      // The non-short-circuit |= calls create on every component even after one returns true; with
      // no components, handled stays false and the default back runs.
      handled |= component.create(null);
    }

    if (!handled) {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return view.createMenu(initToolbar(), menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return view.handleMenuItem(item) || super.onOptionsItemSelected(item);
  }

  public static Intent newIntent(Context context) {
    Intent intent = new Intent(context, StudyRoomDiscoveryActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return intent;
  }
}
