package com.solvilix.router.askanswer;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Opens the daily Q&A screens for other modules (implemented by the askanswer module's
 * AskAnswerLauncherImpl).
 */
public interface AskAnswerLauncher extends IProvider {

    void startAskAnswerEntranceActivity(Context context);
}
