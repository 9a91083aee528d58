/*
 * Base activity that hosts a React Native screen by forwarding its lifecycle, key, back, intent,
 * result and permission callbacks to a ReactDelegate created in onCreate. Subclasses name the JS
 * component and may pass launch options. The delegate gets the first say on back, key-up and new
 * intents, and the superclass handles them only when the delegate declines.
 */
package com.solvilix.biz.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.solvilix.base.react.ReactDelegate;
import com.solvilix.biz.common.util.EventBusHelper;

public abstract class ReactBaseActivity extends SnapshotFeedbackActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    private ReactDelegate reactDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The anonymous subclass routes the delegate's launch-options request back to this
        // activity's overridable getLaunchOptions, so subclasses need not subclass the delegate.
        reactDelegate = new ReactDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                return ReactBaseActivity.this.getLaunchOptions();
            }
        };
        reactDelegate.onCreate(savedInstanceState);
    }

    public abstract String getMainComponentName();

    @Override
    protected void onPause() {
        super.onPause();
        reactDelegate.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactDelegate.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reactDelegate.onDestroy();
        // Posts this activity to the subscribers registered now; it is not kept as a sticky event,
        // so the destroyed activity is not held after teardown.
        EventBusHelper.post(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        reactDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The superclass sees the key only when the delegate reports it unhandled.
        return reactDelegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (!reactDelegate.onBackPressed()) {
            // 如果不是 reactDelegate 需要消耗，就直接进行父类实现
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (!reactDelegate.onNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Both the request and its result go to the delegate, so the PermissionListener passed
        // here is handed to it.
        reactDelegate.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        reactDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected final ReactInstanceManager getReactInstanceManager() {
        return reactDelegate.getReactInstanceManager();
    }

    protected Bundle getLaunchOptions() {
        // Null by default, meaning no initial props; subclasses override this to pass a Bundle.
        return null;
    }

    /**
     * Emits a named event with its payload to JS listeners through the device event emitter of the
     * given context.
     */
    protected void sendEvent(ReactContext reactContext, String eventSender, WritableMap args) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventSender, args);
    }
}
