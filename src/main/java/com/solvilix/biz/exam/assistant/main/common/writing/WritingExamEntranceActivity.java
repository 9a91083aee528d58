/*
 * Entry screen for a writing exam. It parses the exam metadata from the JSON "exam_meta" extra,
 * shows its title in the action bar, fills the label from getIntroText and sends start-button taps
 * to startExam. Subclasses should be launched with an intent from createIntent so that the extra
 * onCreate reads is present.
 */
package com.solvilix.biz.exam.assistant.main.common.writing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvilix.base.http.Model;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.exam.assistant.R;

/**
 * Subclasses supply the label text through getIntroText and the start button's action through
 * startExam.
 */
public abstract class WritingExamEntranceActivity extends SnapshotFeedbackActivity
    implements View.OnClickListener {

  protected WritingExamMetadata metadata;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.biz_exam_activity_base_writing_exam_entrance);
    // Metadata has to be parsed here, before the action bar title reads metadata.title.
    metadata = Model.fromJson(getIntent().getStringExtra("exam_meta"), WritingExamMetadata.class);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(metadata.title);
    }

    ((Button) findViewById(R.id.exam_entrance_start)).setOnClickListener(this);
    ((TextView) findViewById(R.id.exam_entrance_label)).setText(getIntroText());
  }

  @Override protected Toolbar findToolbar() {
    return (Toolbar) findViewById(R.id.toolbar_white);
  }

  @Override public void onClick(View v) {
    // Only the start button is routed to startExam, and any other view passed here is ignored.
    if (v.getId() == R.id.exam_entrance_start) {
      startExam();
    }
  }

  protected abstract void startExam();

  protected abstract String getIntroText();

  /**
   * clazz is the concrete subclass to launch. The "exam_meta" key must match the one read in
   * onCreate.
   */
  protected static Intent createIntent(Context context, Class clazz, WritingExamMetadata metadata) {
    Intent intent = new Intent(context, clazz);
    intent.putExtra("exam_meta", Model.toJson(metadata));
    return intent;
  }
}
