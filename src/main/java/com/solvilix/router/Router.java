package com.solvilix.router;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.solvilix.base.android.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the implementation of a module's launcher or service interface, so modules open each
 * other's screens without depending on each other at compile time. Implementations are looked up
 * by class name, created once and initialised with the application context.
 */
public class Router {

    /**
     * Interface → the class that implements it (the classes registered with @Route).
     */
    private static final Map<String, String> IMPLEMENTATIONS = new HashMap<>();

    static {
        IMPLEMENTATIONS.put("com.solvilix.router.checkin.CheckinLauncher",
                "com.solvilix.biz.checkin.provider.CheckinLauncherImpl");
        IMPLEMENTATIONS.put("com.solvilix.router.checkin.CheckinService",
                "com.solvilix.biz.checkin.provider.CheckinServiceImpl");
        IMPLEMENTATIONS.put("com.solvilix.router.quote.QuoteLauncher",
                "com.solvilix.biz.quote.provider.QuoteLauncherImpl");
        IMPLEMENTATIONS.put("com.solvilix.router.askanswer.AskAnswerLauncher",
                "com.solvilix.biz.askanswer.provider.AskAnswerLauncherImpl");
        IMPLEMENTATIONS.put("com.solvilix.router.exam.ExamAssistantLauncher",
                "com.solvilix.biz.exam.assistant.provider.ExamAssistantLauncherImpl");
    }

    private static final Map<Class<?>, Object> INSTANCES = new HashMap<>();

    /**
     * The implementation of the given interface; null when no module provides it.
     */
    public static synchronized <T> T get(Class<T> klass) {
        Object instance = INSTANCES.get(klass);
        if (instance == null) {
            String implName = IMPLEMENTATIONS.get(klass.getName());
            if (implName == null) {
                return null;
            }
            try {
                instance = Class.forName(implName).newInstance();
            } catch (Exception e) {
                return null;
            }
            if (instance instanceof IProvider) {
                ((IProvider) instance).init(AppContextHolder.getContext());
            }
            INSTANCES.put(klass, instance);
        }
        return klass.cast(instance);
    }

    public static <T> T getLauncher(Class<T> klass) {
        return get(klass);
    }
}
