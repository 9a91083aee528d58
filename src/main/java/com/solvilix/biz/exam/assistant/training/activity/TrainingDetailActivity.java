/*
 * Hosts the training detail screen for one read or listen sub-book. It reads the ids and part type
 * from the intent and titles itself by part type. Loading and display are handed to a presenter
 * wired to a TrainingDetailViewImpl, which is destroyed with the activity.
 */
package com.solvilix.biz.exam.assistant.training.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.training.presenter.TrainingDetailPresenter;
import com.solvilix.biz.exam.assistant.training.presenter.impl.TrainingDetailPresenterImpl;
import com.solvilix.biz.exam.assistant.training.view.impl.TrainingDetailViewImpl;

/**
 * 训练详情页
 */
public class TrainingDetailActivity extends SnapshotFeedbackActivity {

    private TrainingDetailPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_exam_activity_training_detail);
        String bookId = getIntent().getStringExtra("book_id");
        String examId = getIntent().getStringExtra("exam_id");
        // Missing extras fall back to -1. A part type other than 1 or 2 leaves the default title.
        int partType = getIntent().getIntExtra("part_type", -1);
        long exerciseBookId = getIntent().getLongExtra("exercise_book_id", -1);

        // Part type 2 is reading and 1 is listening, the same values the list screen queries with.
        if (partType == 2) {
            setTitle("阅读训练");
        } else if (partType == 1) {
            setTitle("听力训练");
        }

        // The presenter gets its view and scope before start, and loadDetail is called last.
        presenter = new TrainingDetailPresenterImpl();
        presenter.attachView(new TrainingDetailViewImpl(this));
        presenter.attachScope(initScope());
        presenter.start();
        presenter.loadDetail(bookId, exerciseBookId, partType, examId);
    }


    @Override
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_white);
    }

    @Override
    protected void onDestroy() {
        // The null check covers an onCreate that ended before the presenter was assigned.
        if (presenter != null) {
            presenter.destroy();
        }
        super.onDestroy();
    }

    /**
     * parentId is stored under "book_id", while exerciseBookId identifies the sub-book itself.
     */
    public static Intent createIntent(Context context, String parentId, long exerciseBookId, int partType, String examId) {
        Intent intent = new Intent(context, TrainingDetailActivity.class);
        intent.putExtra("book_id", parentId);
        intent.putExtra("part_type", partType);
        intent.putExtra("exercise_book_id", exerciseBookId);
        intent.putExtra("exam_id", examId);
        return intent;
    }

}
