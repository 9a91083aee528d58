package com.solvilix.biz.askanswer.provider;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.solvilix.biz.askanswer.activity.AskAnswerEntranceActivity;
import com.solvilix.router.askanswer.AskAnswerLauncher;

/**
 * Registered under this path, so other modules (the check-in share page) open the Q&A entrance
 * through AskAnswerLauncher.
 */
@Route(path = "/askanswer/launcher")
public class AskAnswerLauncherImpl implements AskAnswerLauncher {

    @Override
    public void init(Context context) {

    }

    @Override
    public void startAskAnswerEntranceActivity(Context context) {
        context.startActivity(new Intent(context, AskAnswerEntranceActivity.class));
    }
}
