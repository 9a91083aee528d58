/*
 * Shows the posts of one study-room tag. The screen is opened either with the whole tag,
 * serialised to JSON under "tag_data", or with only its id under "tag_id". onCreate checks the id
 * first: without one it shows the given tag at once, and with one it has the presenter load the
 * tag by id and set the toolbar title through a callback. A new intent that reaches the running
 * screen replaces the extras and rebuilds it. Back presses and the options menu work as on the
 * discovery screen.
 */
package com.solvilix.biz.studyroom.discovery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.R;
import com.solvilix.base.http.Model;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.studyroom.common.mvp.post.presenter.PostPermissionQuery;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.discovery.model.remote.StudyRoomDiscoveryModelImpl;
import com.solvilix.biz.studyroom.discovery.presenter.TagDetailPresenter;
import com.solvilix.biz.studyroom.discovery.view.impl.StudyRoomTagDetailViewImpl;

import java.util.List;

import org.apache.commons.lang.StringUtils;

import rx.functions.Action1;

/**
 * 话题详情页
 */

public class StudyRoomTagDetailActivity extends SnapshotFeedbackActivity {

  private StudyRoomTagDetailViewImpl view;
  private TagDetailPresenter presenter;

  public static Intent newIntent(Context context, StudyRoomTag tag) {
    Intent intent = new Intent(context, StudyRoomTagDetailActivity.class);
    intent.putExtra("tag_data", Model.toJson(tag));
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    return intent;
  }

  public static Intent newIntent(Context context, String tagId) {
    Intent intent = new Intent(context, StudyRoomTagDetailActivity.class);
    intent.putExtra("tag_id", tagId);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.biz_activity_studyroom_tag_detail);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    final Intent intent = getIntent();
    if (intent == null) {
      finish();
    }

    // The concrete presenter is presenter2.TagPostsPresenter, held as a TagDetailPresenter.
    presenter = new com.solvilix.biz.studyroom.discovery.presenter2.TagPostsPresenter();
    view = new StudyRoomTagDetailViewImpl(this);

    presenter.setModel(new StudyRoomDiscoveryModelImpl());
    presenter.attachView(view);
    presenter.attachScope(initScope());

    presenter.start();

    String tagId = getIntent().getStringExtra("tag_id");
    // StringUtils.isEmpty is true for null or "", so an intent from the tag-based newIntent, which
    // sets no "tag_id", takes this branch.
    if (StringUtils.isEmpty(tagId)) {
      // 传入了完整的 tag 数据，直接显示
      StudyRoomTag tag = Model.fromJson(intent.getStringExtra("tag_data"), StudyRoomTag.class);

      initToolbar().setTitle(tag.name);
      presenter.loadTag(tag);
    } else {
      // 只传入了 tag id，需要先加载 tag，再设置标题
      presenter.loadTagById(tagId, new Action1<String>() {
        @Override
        public void call(String title) {
          initToolbar().setTitle(title);
        }
      });
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // SINGLE_TOP brings another tag to this screen: it is built again, with that tag's extras.
    getIntent().replaceExtras(intent);
    recreate();
  }

  @Override
  public void onBackPressed() {
    List<PostPermissionQuery> components = getComponents(PostPermissionQuery.class);
    boolean handled = false;
    //noinspection Convert2streamapi
    for (PostPermissionQuery component : components) {
      // Every component is asked, since |= does not stop at the first true.
      handled |= component.create(null);
    }

    if (!handled) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    view = null;
    presenter.destroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return view.createMenu(initToolbar(), menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return view.handleMenuItem(item) || super.onOptionsItemSelected(item);
  }
}
