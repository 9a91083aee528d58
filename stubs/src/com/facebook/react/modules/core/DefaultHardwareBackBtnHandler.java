/*
 * Stand-in for React Native (com.facebook.react, no usable version on a registry): what a host
 * does when JS does not handle the back button.
 */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
