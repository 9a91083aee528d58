package com.solvilix.biz.exam.assistant.main.translation;

import android.content.Context;
import android.content.Intent;

import com.solvilix.biz.exam.assistant.main.common.writing.WritingExamMetadata;
import com.solvilix.biz.exam.assistant.main.common.writing.WritingGradeActivity;

import java.util.List;

/**
 * 考试助手 - 翻译 - 打分: the user grades their translation against the model; once saved the
 * screen closes.
 */
public class ExamTranslationGradeActivity extends WritingGradeActivity {

    @Override
    public String getGradeTitle() {
        return "翻译打分";
    }

    @Override
    public void onScoreSubmitted() {
        finish();
    }

    public static Intent createIntent(Context context, WritingExamMetadata metadata, List<String> urls, float totalScore) {
        return createIntent(context, ExamTranslationGradeActivity.class, metadata, urls, totalScore);
    }
}
