/*
 * Stand-in for React Native (com.facebook.react, no usable version on a registry): told the
 * answer to a permission request; true when it is done listening.
 */
package com.facebook.react.modules.core;

public interface PermissionListener {

    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
