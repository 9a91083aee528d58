/*
 * Routes the reading part's entrance: exercise mode opens the same section list that listening
 * uses, and the mock exam opens the reading intro screen, which then starts the timed mock. Both
 * get the entrance screen's metadata as is.
 */
package com.solvilix.biz.exam.assistant.main.reading;

import android.content.Context;
import android.content.Intent;

import com.solvilix.biz.exam.assistant.main.common.selection.ExamEntranceActivity;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamMetadata;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamSectionSelectActivity;

/**
 * 考试助手 - 阅读 - 入口: exercise mode (the sections) or the timed reading mock exam.
 */
public class ExamReadingEntranceActivity extends ExamEntranceActivity {

    @Override
    protected void openExercise() {
        startActivity(ExamSectionSelectActivity.createIntent(this, metadata));
    }

    @Override
    protected void openMockExam() {
        // Unlike listening, no examPart is passed here; the intro screen carries only the metadata
        // on.
        startActivity(ExamReadingMockIntroActivity.createIntent(this, metadata));
    }

    public static Intent createIntent(Context context, ExamMetadata metadata) {
        return createIntent(context, ExamReadingEntranceActivity.class, metadata);
    }
}
