/*
 * Shares links to QZone through the Tencent SDK and, once the SDK reports completion, notifies the
 * app server. Both share methods check that QQ is installed and build the same Bundle: type 1,
 * title, summary, target URL and one image URL. They pass it with a BaseQqListener to
 * doShareToQzone, which lazily creates the shared static Tencent client and calls it on a new
 * thread. A plain share reports its target URL through SnsService.shareCallback. A checkin share
 * reports its checkin id through shareCheckinQq and shows a toast only after the server replies.
 */
package com.solvilix.biz.sns;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.api.service.SnsService;
import com.solvilix.biz.common.util.AppConfigUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class QqShare {

    private static QqShare instance = null;

    /**
     * Created lazily on first call; the Tencent client lives in a static field, not in the
     * instance.
     */
    public static QqShare getInstance() {
        if (instance == null) {
            instance = new QqShare();
        }
        return instance;
    }

    public static boolean isQqInstalled(Context context) {
        PackageInfo info = null;
        try {
            // getPackageInfo throws when the QQ package is absent; the exception is caught, info
            // stays null and the result is false.
            info = context.getPackageManager().getPackageInfo(
                    "com.tencent.mobileqq", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info != null;
    }

    /**
     * Shared by all shares for the life of the process and created from the first activity that
     * shares; it stays null if creation throws, so a later share tries again.
     */
    static Tencent tencentClient = null;

    private void doShareToQzone(final Activity activity, final Bundle bundle,
                                final IUiListener listener) {
        // If creation fails, a failure toast with the exception message appears; the thread below
        // still starts but does nothing while the client is null.
        if (tencentClient == null) {
            try {
                tencentClient = Tencent.createInstance(
                        AppConfigUtils.getAppId(activity), activity);
            } catch (Exception e) {
                e.printStackTrace();
                showToast(activity, "分享失败：" + e.getMessage());
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (tencentClient != null) {
                    tencentClient.shareToQzone(activity, bundle, listener);
                }
            }
        }).start();
    }

    final void showToast(Activity activity, String msg) {
        // Skipped for a null or finishing activity, so callbacks that arrive after the screen
        // closes show nothing.
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void shareToQzoneDefaultImage(final Activity activity, String title,
                                         String summary, String targetUrl) {
        String imageUrl = AppConfigUtils.getAppIconUrl(activity);
        shareToQzone(activity, title, summary, targetUrl, imageUrl);
    }

    public void shareToQzone(final Activity activity, String title,
                             String summary, final String targetUrl, String imageUrl) {
        if (!isQqInstalled(activity)) {
            showToast(activity, "请安装最新版QQ");
            return;
        }
        final Bundle bundle = new Bundle();
        // req_type is fixed at 1, and the image list always gets exactly one URL: the given one,
        // or the app icon when it is blank.
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", targetUrl);
        ArrayList<String> images = new ArrayList<String>();
        if (StringUtils.isNotBlank(imageUrl)) {
            images.add(imageUrl);
        } else {
            images.add(AppConfigUtils.getAppIconUrl(activity));
        }
        if (!images.isEmpty()) {
            bundle.putStringArrayList("imageUrl", images);
        }
        doShareToQzone(activity, bundle, new BaseQqListener() {
            @Override
            public void onShareDone() {
                showToast(activity, "分享成功");
                // This success toast follows the SDK result and does not wait for the server call
                // in recordShare.
                recordShare(activity, targetUrl);
            }
        });
    }

    /**
     * qq分享成功之后记录分享操作
     */
    final void recordShare(Activity activity, String callbackUrl) {
        // No request is made if the activity is gone or there is no URL to report; the call runs
        // on the IO scheduler, its reply arrives on the main thread, and the response body is not
        // used.
        if (activity == null || activity.isFinishing() || StringUtils.isBlank(callbackUrl)) {
            return;
        }
        SnsService.getInstance(activity)
                .shareCallback(callbackUrl)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        onRecordSuccess(data);
                    }

                    public void onRecordSuccess(JsonElement data) {

                    }
                });
    }

    public void shareCheckinToQzone(final Activity activity, String title,
                                    String summary, String targetUrl, final long checkinId) {
        if (!isQqInstalled(activity)) {
            showToast(activity, "请安装最新版QQ");
            return;
        }
        // Checkin shares always use the app icon as their image.
        String imageUrl = AppConfigUtils.getAppIconUrl(activity);
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", targetUrl);
        ArrayList<String> images = new ArrayList<String>();
        if (StringUtils.isNotBlank(imageUrl)) {
            images.add(imageUrl);
        } else {
            images.add(AppConfigUtils.getAppIconUrl(activity));
        }
        if (!images.isEmpty()) {
            bundle.putStringArrayList("imageUrl", images);
        }
        doShareToQzone(activity, bundle, new BaseQqListener() {
            @Override
            public void onShareDone() {
                // The server report is sent only while the activity is alive; the user then sees
                // success or failure based on the shareCheckinQq reply, not on the SDK result.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                SnsService.getInstance(activity).shareCheckinQq(checkinId)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new SBRespHandler<JsonElement>() {
                            @Override
                            public void onSuccess(JsonElement data) {
                                onShareSuccess(data);

                            }

                            public void onShareSuccess(JsonElement data) {
                                showToast(activity, "分享成功");

                            }

                            @Override
                            public void onFailure(RespException error) {
                                showToast(activity, "分享失败");
                            }
                        });
            }
        });
    }

    /**
     * Cancel and error from the SDK are dropped silently, with no toast and no server call; only
     * onComplete reaches onShareDone.
     */
    abstract class BaseQqListener implements IUiListener {

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onComplete(Object response) {
            onShareDone();
        }

        public abstract void onShareDone();

    }

}
