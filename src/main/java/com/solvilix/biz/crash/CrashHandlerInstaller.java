package com.solvilix.biz.crash;

public class CrashHandlerInstaller {

    private static CrashHandler defaultHandler;

    public static void install() {
        if (defaultHandler == null) {
            defaultHandler = new CrashHandler();
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
    }
}
