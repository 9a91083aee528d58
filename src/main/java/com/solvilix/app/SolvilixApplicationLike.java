/*
 * Tinker's shell SolvilixApplication creates this class from its name given as a string, so
 * renaming or moving it means changing that string too; every constructor argument goes unchanged
 * to BizApplication.
 */
package com.solvilix.app;

import android.app.Application;
import android.content.Intent;

import com.solvilix.Config;
import com.solvilix.biz.common.BizApplication;

/**
 * The app's start-up delegate; debug mode follows Config.DEBUG.
 */
public class SolvilixApplicationLike extends BizApplication {

    public SolvilixApplicationLike(Application application, int tinkerFlags,
            boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
            long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public boolean isDebug() {
        return Config.DEBUG;
    }
}
