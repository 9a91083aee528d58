package com.solvilix.biz.flex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Brings the offline web bundle up to date in the background: each update request runs a
 * WebResourceTask on the service's own worker thread.
 */
public class WebResourceService extends Service {

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    public static void update(Context context) {
        context.startService(new Intent(context, WebResourceService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                new WebResourceTask(WebResourceService.this).update();
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWorker.shutdownNow();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
