package com.solvilix.base.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionListener;

/**
 * Does an activity's part for a React Native component: shows it in a root view as the activity's
 * content, and hands the activity's lifecycle, results, back, intents and permission answers to the
 * app's shared instance manager. The activity must handle default back
 * (DefaultHardwareBackBtnHandler).
 */
public class ReactDelegate {

    private final Activity activity;
    private final String mainComponentName;
    private final ReactInstanceManager reactInstanceManager;
    private ReactRootView reactRootView;
    private PermissionListener permissionListener;

    public ReactDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
        this.reactInstanceManager = ReactHostHolder.getInstance(activity.getApplication())
                .getReactInstanceManager();
    }

    /** The options the component starts with; none by default. */
    protected Bundle getLaunchOptions() {
        return null;
    }

    public void onCreate(Bundle savedInstanceState) {
        reactRootView = new ReactRootView(activity);
        reactRootView.startReactApplication(reactInstanceManager, mainComponentName, getLaunchOptions());
        activity.setContentView(reactRootView);
    }

    public void onPause() {
        reactInstanceManager.onHostPause(activity);
    }

    public void onResume() {
        reactInstanceManager.onHostResume(activity, (DefaultHardwareBackBtnHandler) activity);
    }

    public void onDestroy() {
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
        reactInstanceManager.onHostDestroy(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        reactInstanceManager.onActivityResult(activity, requestCode, resultCode, data);
    }

    /** No key is taken from the activity. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /** Back goes to JS first; the manager hands it back to the activity when JS leaves it. */
    public boolean onBackPressed() {
        reactInstanceManager.onBackPressed();
        return true;
    }

    public boolean onNewIntent(Intent intent) {
        reactInstanceManager.onNewIntent(intent);
        return true;
    }

    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        permissionListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionListener != null
                && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null;
        }
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }
}
