/*
 * Logs each Service lifecycle callback at debug level, dumping the intent where one is passed,
 * before deferring to Service. onBind returns null, so a subclass that does not override it gives
 * clients no binder.
 */
package com.solvilix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solvilix.util.LogUtils;

public abstract class BaseService extends Service {

    /**
     * getClass() yields the concrete subclass, so each service logs under its own tag.
     */
    protected final String TAG = LogUtils.makeLogTag(getClass());

    @Override
    public void onCreate() {
        d("onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        d("onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        d("onStartCommand:" + LogUtils.dumpIntent(intent) + "\nflags:" + flags + "\nstartId:" + startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        d("onUnbind:" + LogUtils.dumpIntent(intent));
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        d("onBind:" + LogUtils.dumpIntent(intent));
        return null;
    }

    protected void d(String msg) {
        LogUtils.LOGD(TAG, msg);
    }

    /**
     * This overload logs at error level, together with the throwable.
     */
    protected void d(String msg, Throwable ex) {
        LogUtils.LOGE(TAG, msg, ex);
    }
}
