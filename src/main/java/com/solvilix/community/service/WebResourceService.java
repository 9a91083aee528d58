/*
 * Android service that runs resource checks one at a time on a single worker thread. Each start
 * intent carrying the check action adds a marker string to a queue, unless one is already waiting.
 * The worker blocks on the queue and, for each marker, builds a fresh WebResouceTask and runs
 * call(). Destroying the service interrupts the worker, which ends its loop.
 */
package com.solvilix.community.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang.StringUtils;

public class WebResourceService extends Service {

    /**
     * One thread, so the synchronous part of two checks never runs at the same time.
     */
    private ExecutorService mSyncDataWorker;
    /**
     * Entries act only as markers; their value is never read.
     */
    private BlockingQueue<String> mJobQueue = new LinkedBlockingQueue<>();
    private static final String INTENT_ACTION_CHECK_RESOURCE = "check_resource";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncDataWorker = Executors.newSingleThreadExecutor();
        mSyncDataWorker.execute(new Runnable() {
            @Override
            public void run() {
                // The loop ends on interruption or when getTask returns null.
                while (!Thread.currentThread().isInterrupted()) {
                    WebResouceTask task = getTask();
                    if (task == null) {
                        break;
                    }
                    task.call();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the worker blocked in take(); getTask then returns null and the
        // loop exits.
        mSyncDataWorker.shutdownNow();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null intents and any other action are ignored, though the service stays started.
        if (intent != null && StringUtils.equals(intent.getAction(), INTENT_ACTION_CHECK_RESOURCE)) {
            putTask();
        }
        // If the system kills the process, it restarts the service and redelivers the last intent,
        // so a pending check is requeued.
        return START_REDELIVER_INTENT;
    }

    /**
     * Blocks until a marker arrives and discards it. On interruption it restores the interrupt
     * flag and returns null so the worker stops.
     */
    public WebResouceTask getTask() {
        try {
            mJobQueue.take();
        } catch (Exception e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return null;
        }
        return new WebResouceTask(this);
    }

    /**
     * Synchronized so that the contains and add pair cannot interleave across callers. For
     * example, three starts while a check runs leave only one marker queued.
     */
    public synchronized void putTask() {
        if (!mJobQueue.contains(INTENT_ACTION_CHECK_RESOURCE)) {
            d("put check request");
            mJobQueue.add(INTENT_ACTION_CHECK_RESOURCE);
        }
    }

    /**
     * Sets the check action so onStartCommand queues a check.
     */
    public static void startService(Context context) {
        Intent intent = new Intent(context, WebResourceService.class);
        intent.setAction(INTENT_ACTION_CHECK_RESOURCE);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, WebResourceService.class);
        context.stopService(intent);
    }

    protected void d(String msg) {
        Log.d("WebResourceService", "WebResourceService " + msg);
    }
}
