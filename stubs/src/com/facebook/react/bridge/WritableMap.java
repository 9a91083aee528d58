/*
 * Stand-in for React Native (com.facebook.react, no usable version on a registry): a map handed
 * to JS.
 */
package com.facebook.react.bridge;

public interface WritableMap {
}
