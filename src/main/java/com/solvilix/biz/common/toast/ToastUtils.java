package com.solvilix.biz.common.toast;

import android.content.Context;
import android.widget.Toast;

import com.solvilix.base.android.AppContextHolder;

/**
 * Short toasts on the application context, for code that has no screen at hand.
 */
public class ToastUtils extends com.solvilix.biz.common.mvp.ToastUtils {

    public static void show(String msg) {
        Context context = AppContextHolder.getContext();
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
