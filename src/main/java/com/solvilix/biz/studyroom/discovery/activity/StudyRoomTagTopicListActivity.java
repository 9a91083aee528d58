/*
 * Hosts the list of tag topics: onCreate attaches the discovery model, a topic list view and a
 * scope to the presenter, starts it and asks it to load the topics, and onDestroy destroys it.
 * newIntent sets FLAG_ACTIVITY_CLEAR_TOP, so when the screen is already in the task the activities
 * above it are cleared rather than a second copy being pushed on top.
 */
package com.solvilix.biz.studyroom.discovery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.studyroom.discovery.model.remote.StudyRoomDiscoveryModelImpl;
import com.solvilix.biz.studyroom.discovery.presenter.TagTopicListPresenter;
import com.solvilix.biz.studyroom.discovery.view.impl.StudyRoomTagTopicListViewImpl;

public class StudyRoomTagTopicListActivity extends SnapshotFeedbackActivity {
  private TagTopicListPresenter presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.biz_activity_tag_topic_list);

    presenter = new com.solvilix.biz.studyroom.discovery.presenter2.TagListPresenter();
    presenter.setModel(new StudyRoomDiscoveryModelImpl());

    presenter.attachView(new StudyRoomTagTopicListViewImpl(this));
    presenter.attachScope(initScope());

    presenter.start();
    presenter.loadTopics();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    presenter.destroy();
  }

  public static Intent newIntent(Context context) {
    Intent intent = new Intent(context, StudyRoomTagTopicListActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return intent;
  }
}
