/*
 * Tinker application delegate that sets up the app's shared services at startup.
 * onBaseContextAttached runs first and installs MultiDex, then, in release builds only, a crash
 * handler and Bugly's Tinker patching. onCreate then sets up the context holder, night mode and
 * logging, then either crash reporting, analytics and release setup or ARouter debugging depending
 * on the build type, and finally the remaining services. Subclasses decide the build type through
 * isDebug.
 */
package com.solvilix.biz.common;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.alibaba.android.arouter.launcher.ARouter;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.release.ReleaseInitializer;
import com.solvilix.biz.common.util.AmapHelper;
import com.solvilix.biz.common.util.AnalyticsHelper;
import com.solvilix.biz.common.util.AppInitializer;
import com.solvilix.biz.common.util.CrashReportInit;
import com.solvilix.biz.common.util.NightModeUtils;
import com.solvilix.biz.crash.CrashHandlerInstaller;
import com.solvilix.biz.log.LogService;
import com.solvilix.community.service.WebResourceService;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

public abstract class BizApplication extends DefaultApplicationLike {

    public BizApplication(
            Application application,
            int tinkerFlags,
            boolean tinkerLoadVerifyFlag,
            long applicationStartElapsedTime,
            long applicationStartMillisTime,
            Intent tinkerResultIntent
    ) {
        super(
                application,
                tinkerFlags,
                tinkerLoadVerifyFlag,
                applicationStartElapsedTime,
                applicationStartMillisTime,
                tinkerResultIntent
        );
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs before every other initializer, so all the steps after it start with the
        // holder already set.
        AppContextHolder.init(getApplication());
        NightModeUtils.applyNightMode();
        LogService.start(getApplication());
        // ARouter's log and debug switches must be set before ARouter.init, which is why the init
        // call comes last.
        if (!isDebug()) {
            CrashReportInit.init(getApplication());
            AnalyticsHelper.init(getApplication());
            ReleaseInitializer.init(getApplication());
        } else {
            // 全开调试日志
            ARouter.openLog();
            // 开启调试
            ARouter.openDebug();
        }
        AppInitializer.init(getApplication());
        // the offline web bundle (the check-in page) is brought up to date on every start
        WebResourceService.startService(getApplication());
        AmapHelper.initAmap(getApplication());
        ARouter.init(getApplication());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex must be installed before classes from secondary dex files load, so it comes
        // before the release-only installs.
        MultiDex.install(base);
        if (!isDebug()) {
            CrashHandlerInstaller.install();
            Beta.installTinker(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    public abstract boolean isDebug();
}
