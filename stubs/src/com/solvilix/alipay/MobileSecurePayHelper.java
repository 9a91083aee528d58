package com.solvilix.alipay;

import android.content.Context;

/**
 * Stand-in for the app's helper around Alipay's secure-pay service (an installable package no
 * registry serves). It reports the service as present, so detectMsp asks for no install and the
 * callback is never called; installApk does nothing.
 */
public class MobileSecurePayHelper {

    /** Told when the secure-pay package is being checked, updated or ready to install. */
    public interface ApkCallback {
        void onUpdate();

        void onCheckUpdate();

        void onApkReady(MobileSecurePayHelper helper);
    }

    private final Context mContext;
    private final ApkCallback mCallback;

    public MobileSecurePayHelper(Context context, ApkCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public static boolean isMspExist(Context context) {
        return true;
    }

    public void detectMsp() {
    }

    public void installApk() {
    }
}
