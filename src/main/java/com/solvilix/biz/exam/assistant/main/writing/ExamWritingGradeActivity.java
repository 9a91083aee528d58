package com.solvilix.biz.exam.assistant.main.writing;

import android.content.Context;
import android.content.Intent;

import com.solvilix.biz.exam.assistant.main.common.writing.WritingExamMetadata;
import com.solvilix.biz.exam.assistant.main.common.writing.WritingGradeActivity;

import java.util.List;

/**
 * 考试助手 - 写作 - 打分: the user grades their essay against the model; once saved the screen
 * closes.
 */
public class ExamWritingGradeActivity extends WritingGradeActivity {

    @Override
    public String getGradeTitle() {
        return "写作打分";
    }

    @Override
    public void onScoreSubmitted() {
        finish();
    }

    public static Intent createIntent(Context context, WritingExamMetadata metadata, List<String> urls, float totalScore) {
        return createIntent(context, ExamWritingGradeActivity.class, metadata, urls, totalScore);
    }
}
