/*
 * Base intro screen that decodes the exam metadata from the intent's metadata extra and titles the
 * action bar with its exam title. It fills the label and the start button from subclass hooks
 * before any click can reach start.
 */
package com.solvilix.biz.exam.assistant.main.common.selection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvilix.base.http.Model;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.exam.assistant.R;

/**
 * Intro screen: the label comes from getIntroText(), the start button's text from getStartButtonText(), and
 * tapping start runs start().
 */
public abstract class ExamIntroActivity extends SnapshotFeedbackActivity implements View.OnClickListener {

    protected ExamMetadata metadata;
    private Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_exam_activity_selection_intro);
        metadata = Model.fromJson(getIntent().getStringExtra("metadata"), ExamMetadata.class);
        ActionBar supportActionBar = getSupportActionBar();
        // The action bar can be absent, so the title is set only when one exists.
        if (supportActionBar != null) {
            supportActionBar.setTitle(metadata.examTitle);
        }
        startButton = (Button) findViewById(R.id.exercise_intro_start);
        startButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.exercise_intro_label)).setText(getIntroText());
        startButton.setText(getStartButtonText());
    }

    @Override
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_white);
    }

    /**
     * Fixed default label for the start button; subclasses override it to use other wording.
     */
    protected String getStartButtonText() {
        return "开始练习";
    }

    protected abstract SpannableStringBuilder getIntroText();

    protected abstract void start();

    @Override
    public void onClick(View v) {
        // Only the start button is handled, and clicks from any other view using this listener are
        // ignored.
        if (v == startButton) {
            start();
        }
    }

    /**
     * Puts the metadata JSON under the same metadata key that onCreate reads; target names the
     * concrete subclass to launch.
     */
    protected static Intent createIntent(Context context, Class<?> target, ExamMetadata metadata) {
        Intent intent = new Intent(context, target);
        intent.putExtra("metadata", Model.toJson(metadata));
        return intent;
    }
}
