package com.solvilix.util;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * A started background thread with a looper, for a Handler that runs work off the main thread.
 */
public class Worker {

    private final HandlerThread thread;

    public Worker(String name) {
        thread = new HandlerThread(name);
        thread.start();
    }

    public Looper getLooper() {
        return thread.getLooper();
    }
}
