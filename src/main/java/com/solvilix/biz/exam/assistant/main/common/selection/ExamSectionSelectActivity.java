package com.solvilix.biz.exam.assistant.main.common.selection;

import android.content.Context;
import android.content.Intent;

import com.solvilix.biz.exam.assistant.main.common.answersheet.activity.MockAnswerSheetActivity;

/**
 * Exercise mode of a listening or reading part: its sections; a section not yet answered opens
 * its questions on the answer sheet.
 */
public class ExamSectionSelectActivity extends SectionSelectActivity {

    @Override
    protected void startExercise(String sectionId) {
        startActivity(MockAnswerSheetActivity.createExerciseIntent(this, metadata, sectionId));
    }

    public static Intent createIntent(Context context, ExamMetadata metadata) {
        return createIntent(context, ExamSectionSelectActivity.class, metadata);
    }
}
