package com.solvilix.stubserver;

import com.alibaba.android.arouter.launcher.ARouter;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test code only: drops the app's service singletons (their static "instance"), which keep the API
 * of the first server they met (one test JVM runs many), so that the next use binds to this one.
 */
public final class TestServices {

    private TestServices() {
    }

    public static void reset(Class<?>... services) throws Exception {
        for (Class<?> service : services) {
            Field instance = service.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** By class name, for the services a test does not name in its code. */
    public static void reset(String... classNames) throws Exception {
        for (String name : classNames) {
            reset(Class.forName(name));
        }
    }

    /**
     * ARouter keeps the application it was first started with, that of an earlier test (each has
     * its own), and opens its routes from it: started anew with this test's (it is in debug mode).
     */
    public static void resetRouter() {
        ARouter.getInstance().destroy();
        ARouter.init(RuntimeEnvironment.getApplication());
    }
}
