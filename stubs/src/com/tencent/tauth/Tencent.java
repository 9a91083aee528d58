/*
 * Stand-in for QQ's open SDK Tencent client (com.tencent.tauth, served by no registry). There is
 * no QQ app on the device, so a share to Qzone is not sent: the listener's onError gets
 * ERROR_NO_QQ ("QQ is not installed") at once, on the calling thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    public static final int ERROR_NO_QQ = -6;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NO_QQ, "QQ is not installed", null));
        }
    }
}
