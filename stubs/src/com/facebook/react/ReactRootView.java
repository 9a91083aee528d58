/*
 * Stand-in for React Native (com.facebook.react, no usable version on a registry): the view a JS
 * component is drawn in. No JS runs, so it stays empty.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing to start: the component would be drawn by JS. */
    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle launchOptions) {
    }

    public void unmountReactApplication() {
    }
}
