package com.solvilix.router;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Finds the implementation of a module's launcher or service interface, so modules open each
 * other's screens without depending on each other at compile time. The implementations are the
 * classes registered with @Route; ARouter looks them up by interface in its provider tables,
 * creates each once and initialises it with the application context.
 */
public class Router {

    /**
     * The implementation of the given interface; null when no module provides it.
     */
    public static <T> T get(Class<T> klass) {
        return ARouter.getInstance().navigation(klass);
    }

    public static <T> T getLauncher(Class<T> klass) {
        return get(klass);
    }
}
