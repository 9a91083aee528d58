/*
 * Keeps one process-wide screenshot monitor and fans each screenshot path out to every registered
 * listener. The first getInstance call builds the monitor with the given Context, and later calls
 * return the same instance whatever Context they pass. Listeners are added and removed through a
 * set and are called in that set's iteration order.
 */
package com.solvilix.biz.feedback.snapshot;

import android.content.Context;

import com.solvilix.biz.feedback.snapshot.screenshot.ScreenshotMonitor;

import java.util.HashSet;
import java.util.Set;

/**
 * Forwards screenshot events from the monitor to all registered listeners.
 * The listener set is not thread safe.
 */

public class ScreenshotNotifier {

    /**
     * Created once in the constructor, and its only listener is the fan-out loop below.
     */
    private ScreenshotMonitor watcher;
    /**
     * A set, so adding the same listener twice still gives one callback per screenshot.
     */
    private Set<Listener> listeners = new HashSet<Listener>();

    /**
     * Private so instances come only from getInstance.
     */
    private ScreenshotNotifier(Context context) {
        watcher = new ScreenshotMonitor(context);
        watcher.setListener(new ScreenshotMonitor.ScreenshotListener() {
            @Override
            public void onScreenshot(String path) {
                // The set is iterated directly, so a listener must not add or remove listeners
                // from inside onScreenshot.
                for (Listener l : listeners) {
                    l.onScreenshot(path);
                }
            }
        });
    }

    /**
     * Listeners stay registered until removeListener is called with an equal object.
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public interface Listener {
        void onScreenshot(String path);
    }

    private static ScreenshotNotifier instance;

    /**
     * Checks again inside the lock so two threads racing on the first call still build only one
     * notifier and one monitor.
     */
    public static ScreenshotNotifier getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenshotNotifier.class) {
                if (instance == null) {
                    instance = new ScreenshotNotifier(context);
                }
            }
        }
        return instance;
    }

}
