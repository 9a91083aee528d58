package com.solvilix.biz.studyroom.home.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.studyroom.common.mvp.post.presenter.PostPermissionQuery;
import com.solvilix.biz.studyroom.home.api.impl.StudyRoomHomeApiImpl;
import com.solvilix.biz.studyroom.home.contract.impl.StudyRoomHomePresenterImpl;
import com.solvilix.biz.studyroom.home.view.impl.StudyRoomHomeViewImpl;

public class StudyRoomHomeActivity extends SnapshotFeedbackActivity {
  private StudyRoomHomePresenterImpl presenter;
  private StudyRoomHomeViewImpl view;


  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.biz_activity_studyroom_home);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    // loadData uses the post and message presenters set up in the presenter's onStart. So model,
    // view and scope are attached first, then start(), and only then loadData().
    presenter = new StudyRoomHomePresenterImpl();
    view = new StudyRoomHomeViewImpl(this);
    presenter.setModel(new StudyRoomHomeApiImpl());
    presenter.attachView(view);
    presenter.attachScope(initScope());
    presenter.start();
    presenter.loadData();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (presenter != null) {
      // Refreshes the unread-message badge each time the screen comes back.
      presenter.loadMessageCount();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    presenter.destroy();
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    return view.createOptionsMenu(initToolbar(), menu);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Items the view does not handle fall through to the default handling.
    return view.selectOptionsItem(item) || super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // every component is asked, any of them may consume the back press
    boolean ret = false;
    for (PostPermissionQuery query : getComponents(PostPermissionQuery.class)) {
      // The query is called before the ||, so short-circuiting never skips a later component once
      // one has consumed the press.
      ret = query.create(null) || ret;
    }

    if (!ret) {
      super.onBackPressed();
    }
  }
}
