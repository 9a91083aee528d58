package com.solvilix.biz.exam.assistant.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.solvilix.biz.exam.assistant.home.ExamDetailActivity;
import com.solvilix.router.exam.ExamAssistantLauncher;

/**
 * Registered under this path, so other modules (the redeem web link) open an exam's home through
 * ExamAssistantLauncher.
 */
@Route(path = "/exam/launcher")
public class ExamAssistantLauncherImpl implements ExamAssistantLauncher {

    @Override
    public void init(Context context) {

    }

    @Override
    public void startExamDetailActivity(Context context, String examId) {
        context.startActivity(ExamDetailActivity.createIntent(context, examId));
    }
}
