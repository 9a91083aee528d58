package com.solvilix.router.exam;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Opens the exam assistant for other modules (implemented by the exam module's
 * ExamAssistantLauncherImpl).
 */
public interface ExamAssistantLauncher extends IProvider {

    void startExamDetailActivity(Context context, String examId);
}
