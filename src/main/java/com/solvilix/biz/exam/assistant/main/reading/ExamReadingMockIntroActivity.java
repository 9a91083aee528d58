/*
 * Shows the reading mock's rules and starts it. The intro text takes its minutes from the timing
 * screen's countdown, and start opens that timing screen and closes this one.
 */
package com.solvilix.biz.exam.assistant.main.reading;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;

import com.solvilix.biz.exam.assistant.main.common.selection.ExamIntroActivity;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamMetadata;

import java.util.Locale;

/**
 * 考试助手 - 阅读 - 模考说明: the rules of the reading mock, and start.
 */
public class ExamReadingMockIntroActivity extends ExamIntroActivity {

    @Override
    protected SpannableStringBuilder getIntroText() {
        // Minutes come from COUNTDOWN_SECONDS by integer division, so 2400 s reads as 40 and the
        // text follows the timer's limit.
        return new SpannableStringBuilder(String.format(Locale.US,
                "阅读模拟考试限时%d分钟，时间到或交卷后填写答题卡。\n开始后退出将无法重新进行模拟考试。",
                ExamReadingMockTimingActivity.COUNTDOWN_SECONDS / 60));
    }

    @Override
    protected String getStartButtonText() {
        return "开始模考";
    }

    @Override
    protected void start() {
        startActivity(ExamReadingMockTimingActivity.createIntent(this, metadata));
        // Finishing removes the intro from the back stack, so backing out of the timer skips this
        // screen.
        finish();
    }

    public static Intent createIntent(Context context, ExamMetadata metadata) {
        return createIntent(context, ExamReadingMockIntroActivity.class, metadata);
    }
}
