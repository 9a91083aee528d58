/*
 * Wraps the activity c and forwards view lookup, strings, toasts, the progress dialog, failure
 * handling, finishing and service binding to it, so helper code reads like activity code; the four
 * lifecycle hooks do nothing until a subclass overrides them and the activity calls them from its
 * own.
 */
package com.solvilix.app;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.solvilix.http.APIClient;
import com.solvilix.http.ModelResponseException;

/**
 * A screen's logic kept apart from its activity, so several apps' activities can share it. It
 * works on the activity c and its client, and the activity calls the lifecycle hooks from its own.
 */
public class BaseActivityHelper<T extends APIClient> {

    protected final BaseActivity<T> c;

    protected final T mClient;

    public BaseActivityHelper(BaseActivity<T> activity) {
        c = activity;
        // Asks getClient() directly because the activity's own mClient is only set in its
        // onCreate, so reading that field from a helper built earlier would give null.
        mClient = activity.getClient();
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public View findViewById(int id) {
        return c.findViewById(id);
    }

    public Intent getIntent() {
        return c.getIntent();
    }

    public LayoutInflater getLayoutInflater() {
        return c.getLayoutInflater();
    }

    public Resources getResources() {
        return c.getResources();
    }

    public String getString(int resId) {
        return c.getString(resId);
    }

    public void showToast(String msg) {
        c.showToast(msg);
    }

    public void showToast(int resId) {
        c.showToast(resId);
    }

    public void showProgressDialog() {
        c.showProgressDialog();
    }

    public void dismissProgressDialog() {
        c.dismissProgressDialog();
    }

    /**
     * True when the activity handled a 404 or a network status; the progress dialog is dismissed
     * either way.
     */
    public boolean handleCommonException(ModelResponseException e) {
        return c.handleCommonException(e);
    }

    public void finish() {
        c.finish();
    }

    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return c.bindService(service, conn, flags);
    }

    /**
     * Needs the same connection object that was passed to bindService.
     */
    public void unbindService(ServiceConnection conn) {
        c.unbindService(conn);
    }

    protected void d(String msg) {
        c.d(msg);
    }
}
