/*
 * Describes the timed translation and starts it. The intro states the limit in whole minutes taken
 * from the metadata's countdown, and start opens the translation timing screen with the same
 * metadata while this entrance stays open underneath.
 */
package com.solvilix.biz.exam.assistant.main.translation;

import android.content.Context;
import android.content.Intent;

import com.solvilix.biz.exam.assistant.main.common.writing.WritingExamEntranceActivity;
import com.solvilix.biz.exam.assistant.main.common.writing.WritingExamMetadata;

import java.util.Locale;

/**
 * 考试助手 - 翻译 - 入口: what the timed translation asks for, and start.
 */
public class ExamTranslationEntranceActivity extends WritingExamEntranceActivity {

    @Override
    protected String getIntroText() {
        // countdown is in seconds, and integer division drops any remainder; for example, 1830 s
        // shows as 30 minutes.
        return String.format(Locale.US, "翻译部分限时%d分钟。\n请在纸上作答，完成后拍照上传，对照范文给自己打分。",
                metadata.countdown / 60);
    }

    @Override
    protected void startExam() {
        startActivity(ExamTranslationTimingActivity.createIntent(this, metadata));
    }

    public static Intent createIntent(Context context, WritingExamMetadata metadata) {
        return createIntent(context, ExamTranslationEntranceActivity.class, metadata);
    }
}
