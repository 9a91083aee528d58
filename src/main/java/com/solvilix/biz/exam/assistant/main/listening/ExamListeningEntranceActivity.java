/*
 * Routes the listening part's entrance to one of two flows: exercise mode opens the shared section
 * list, and the mock exam opens the listening timing screen. Both receive the entrance screen's
 * metadata unchanged.
 */
package com.solvilix.biz.exam.assistant.main.listening;

import android.content.Context;
import android.content.Intent;

import com.solvilix.biz.exam.assistant.main.common.selection.ExamEntranceActivity;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamMetadata;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamSectionSelectActivity;

/**
 * 考试助手 - 听力 - 入口: exercise mode (the sections) or the listening mock exam.
 */
public class ExamListeningEntranceActivity extends ExamEntranceActivity {

    @Override
    protected void openExercise() {
        startActivity(ExamSectionSelectActivity.createIntent(this, metadata));
    }

    @Override
    protected void openMockExam() {
        // Unlike reading, the mock goes straight to the timing screen with examPart as well, and
        // no intro screen comes first.
        startActivity(ExamListeningMockTimingActivity.createIntent(this, examPart, metadata));
    }

    public static Intent createIntent(Context context, ExamMetadata metadata) {
        return createIntent(context, ExamListeningEntranceActivity.class, metadata);
    }
}
