/*
 * Stand-in for React Native (com.facebook.react, no usable version on a registry): the kind of
 * interface JS modules are reached through.
 */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
