/*
 * Stand-in for QQ's open SDK Tencent client (com.tencent.tauth, served by no registry). There is
 * no QQ app on the device, so a share to Qzone is not sent: what it was handed goes to the log
 * (tag TAG) and the listener's onError gets ERROR_NO_QQ ("QQ is not installed") at once, on the
 * calling thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {

    public static final int ERROR_NO_QQ = -6;

    /** The log tag of the shares the stand-in was handed. */
    public static final String TAG = "Tencent-stand-in";

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        StringBuilder b = new StringBuilder("Qzone share not sent (QQ is not installed):");
        if (params != null) {
            for (String key : params.keySet()) {
                b.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, b.toString());
        if (listener != null) {
            listener.onError(new UiError(ERROR_NO_QQ, "QQ is not installed", null));
        }
    }
}
