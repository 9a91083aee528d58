/*
 * Shows the writing section's model essay with the translation model-essay screen's behaviour. It
 * changes only which screen the self-grade opens and how this screen is launched.
 */
package com.solvilix.biz.exam.assistant.main.writing;

import android.content.Context;
import android.content.Intent;

import com.solvilix.biz.exam.assistant.main.common.writing.WritingExamMetadata;
import com.solvilix.biz.exam.assistant.main.translation.ExamTranslationModelEssayActivity;

import java.util.List;

/**
 * 考试助手 - 写作 - 范文: the section's model essay, leading on to the essay's self-grade.
 */
public class ExamWritingModelEssayActivity extends ExamTranslationModelEssayActivity {

    @Override
    protected Intent createGradeIntent(float totalScore) {
        // Grading opens the writing grade screen rather than the translation one. It passes on the
        // same metadata and uploaded image URLs along with the score.
        return ExamWritingGradeActivity.createIntent(this, metadata, imageUrls, totalScore);
    }

    public static Intent createIntent(Context context, WritingExamMetadata metadata, List<String> imageUrls) {
        return createIntent(context, ExamWritingModelEssayActivity.class, metadata, imageUrls, false);
    }
}
