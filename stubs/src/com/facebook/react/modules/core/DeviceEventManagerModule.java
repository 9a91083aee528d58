/*
 * Stand-in for React Native (com.facebook.react, no usable version on a registry): the module
 * whose emitter sends native events to JS.
 */
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
