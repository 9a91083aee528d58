/*
 * Stand-in for React Native (com.facebook.react, no usable version on a registry): a host that
 * asks for permissions on JS's behalf.
 */
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {

    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
