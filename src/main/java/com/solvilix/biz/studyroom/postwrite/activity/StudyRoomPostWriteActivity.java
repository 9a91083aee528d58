/*
 * Hosts the study-room post editor. The static factories build intents carrying an edit type (1
 * for a new post, 2 for editing from a post or from its content, 3 for a repost) plus the post,
 * content or tag as JSON. onCreate decodes these extras, titles the toolbar for the type, and
 * wires a presenter to its model, screen and scope. It then registers a component that lets the
 * presenter toggle the toolbar's send button. Lifecycle, activity-result, menu and back-press
 * callbacks are forwarded to the screen or the presenter.
 */
package com.solvilix.biz.studyroom.postwrite.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.R;
import com.solvilix.base.http.Model;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.studyroom.common.model.StudyRoomPost;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostContent;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.postwrite.contract.PostWritePresenter;
import com.solvilix.biz.studyroom.postwrite.contract.SendButtonStateListener;
import com.solvilix.biz.studyroom.postwrite.contract.impl.PostWritePresenterImpl;
import com.solvilix.biz.studyroom.postwrite.model.impl.PostWriteModelImpl;
import com.solvilix.biz.studyroom.postwrite.view.PostWriteScreen;
import com.solvilix.biz.studyroom.postwrite.view.impl.StudyRoomPostWriteViewImpl;

public class StudyRoomPostWriteActivity extends SnapshotFeedbackActivity {

  /**
   * Read in onCreate: the factories write 1, 2 or 3, and a missing extra falls back to 1 (a new
   * post).
   */
  private static final String KEY_EDIT_TYPE = "key_edit_type";

  /**
   * JSON extras: onCreate decodes each one only when present, so an absent key leaves the matching
   * presenter argument null.
   */
  private static final String KEY_TAG = "key_tag";
  private static final String KEY_POST = "key_post";
  private static final String KEY_POST_CONTENT = "key_post_content";

  public static Intent createNewPostIntent(Context context) {
    return createNewPostIntent(context, null);
  }

  public static Intent createNewPostIntent(Context context, StudyRoomTag tag) {
    Intent it = new Intent(context, StudyRoomPostWriteActivity.class);
    it.putExtra(KEY_EDIT_TYPE, 1);
    it.putExtra(KEY_TAG, Model.toJson(tag));
    return it;
  }

  /**
   * Carries the content itself, so the presenter parses it directly instead of fetching it by post
   * id.
   */
  public static Intent createEditContentIntent(Context context, StudyRoomPostContent content) {
    Intent it = new Intent(context, StudyRoomPostWriteActivity.class);
    it.putExtra(KEY_EDIT_TYPE, 2);
    it.putExtra(KEY_POST_CONTENT, Model.toJson(content));
    return it;
  }

  /**
   * Same edit type as createEditContentIntent, but with only the post, so the presenter must fetch
   * the content over the network using post.id.
   */
  public static Intent createEditPostIntent(Context context, StudyRoomPost post) {
    Intent it = new Intent(context, StudyRoomPostWriteActivity.class);
    it.putExtra(KEY_EDIT_TYPE, 2);
    it.putExtra(KEY_POST, Model.toJson(post));
    return it;
  }

  public static Intent createRepostIntent(Context context, StudyRoomPost post) {
    return createRepostIntent(context, post, null);
  }

  /**
   * The repost intent carries both the post being reposted and an optional tag to preselect.
   */
  public static Intent createRepostIntent(Context context, StudyRoomPost post, StudyRoomTag tag) {
    Intent it = new Intent(context, StudyRoomPostWriteActivity.class);
    it.putExtra(KEY_EDIT_TYPE, 3);
    it.putExtra(KEY_POST, Model.toJson(post));
    it.putExtra(KEY_TAG, Model.toJson(tag));
    return it;
  }

  private PostWritePresenter presenter;
  private PostWriteScreen view;

  @Override protected void onCreate(Bundle state) {
    super.onCreate(state);

    setContentView(R.layout.biz_activity_studyroom_post_write);

    getSupportActionBar().setDisplayShowTitleEnabled(false);

    Intent it = getIntent();
    int editType = it.getIntExtra(KEY_EDIT_TYPE, 1);
    String postJson = it.getStringExtra(KEY_POST);
    StudyRoomPost post = postJson != null ? Model.fromJson(postJson, StudyRoomPost.class) : null;
    String contentJson = it.getStringExtra(KEY_POST_CONTENT);
    StudyRoomPostContent postContent = contentJson != null ?
        Model.fromJson(contentJson, StudyRoomPostContent.class) : null;
    String tagJson = it.getStringExtra(KEY_TAG);
    StudyRoomTag tag = tagJson != null ? Model.fromJson(tagJson, StudyRoomTag.class) : null;

    initToolbar().setTitleTextColor(getResources().getColor(R.color.color_666_gray));

    // An edit type outside 1 to 3 leaves the toolbar without a title; the presenter's switches
    // also skip such values.
    switch (editType) {

      case 1:
        initToolbar().setTitle(R.string.biz_text_studyroom_post_write_title_new);
        break;
      case 2:
        initToolbar().setTitle(R.string.biz_text_studyroom_post_write_title_edit);
        break;
      case 3:
        initToolbar().setTitle(R.string.biz_text_studyroom_post_write_title_repost);
        break;
    }

    // The presenter gets every decoded value and uses only those its edit type needs; when
    // editing, content wins over post if both are set.
    presenter = new PostWritePresenterImpl(editType, post, postContent, tag);
    view = new StudyRoomPostWriteViewImpl(this);
    presenter.setModel(new PostWriteModelImpl());
    presenter.attachView(view);
    presenter.attachScope(initScope());
    presenter.start();
    // Runs last, after the model, screen and scope are attached and start has run, because the
    // loader it picks calls the screen right away; state is null on a first launch.
    presenter.restoreState(state);

    // Registered as a component so that the presenter's setSendEnabled can find it by interface
    // and enable or disable the toolbar's send item.
    addComponent(new SendButtonStateListener() {
      @Override public Void create(Boolean enable) {
        initToolbar().findViewById(R.id.send).setEnabled(enable);
        return null;
      }
    });
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The screen gets the first chance at results such as a picked image; only results it does not
    // handle reach the base class.
    if (!view.handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Lets the presenter unregister from the event bus and release its screen.
    presenter.destroy();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Skips saving while no presenter exists.
    if (presenter != null) {
      presenter.saveState(outState);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    return view.createOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Menu items the screen does not handle, such as home, fall through to the base activity.
    return view.handleOptionsItemSelected(item) || super.onOptionsItemSelected(item);
  }

  @Override protected Toolbar findToolbar() {
    // Points the base activity at the white toolbar in the layout set by onCreate.
    return (Toolbar) findViewById(R.id.toolbar_white);
  }

  @Override public void onBackPressed() {
    // When the screen intercepts the back press, for example to ask about unsaved text, the
    // activity stays open.
    if (!presenter.hasUnsavedChanges()) {
      super.onBackPressed();
    }
  }
}
