/*
 * Tracks whether the soft keyboard is shown by listening to global layouts of a given view and
 * comparing its height with the height of the window's root view. A gap over 150 dp counts as
 * shown. The listener is called only when that result changes, and lastState keeps the previous
 * result.
 */
package com.solvilix.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardStateHelper {

    public static final boolean STATE_HIDE = false;
    public static final boolean STATE_SHOW = true;

    public interface SoftKeyboardChangeListener {

        public void onKeyboardShow();

        public void onKeyboardHide();
    }

    private Context mContext;
    private View mRootView;
    private SoftKeyboardChangeListener mSoftKeyboardChangeListener;

    public void setSoftKeyboardChangeListener(
            final SoftKeyboardChangeListener listener) {
        // Resetting to hidden means a keyboard that is already open triggers onKeyboardShow at the
        // next layout.
        lastState = STATE_HIDE;
        mSoftKeyboardChangeListener = listener;
    }

    /**
     * 根据根View判断，键盘当前状态
     */
    public SoftKeyboardStateHelper(Context ctx, View rootView) {
        mContext = ctx;
        mRootView = rootView;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int heightDiff = mRootView.getRootView().getHeight() - mRootView.getHeight();
                if (isKeyboardShow(heightDiff)) {
                    if (!lastState && mSoftKeyboardChangeListener != null)
                        mSoftKeyboardChangeListener.onKeyboardShow();
                    lastState = STATE_SHOW;
                } else {
                    if (lastState && mSoftKeyboardChangeListener != null)
                        mSoftKeyboardChangeListener.onKeyboardHide();
                    lastState = STATE_HIDE;
                }
            }
        });
    }

    private boolean lastState;

    public boolean getLastState() {
        return lastState;
    }

    private boolean isKeyboardShow(int heightDiff) {
        // 当键盘高度大于150dp时，则判断为当前键盘状态是显示的
        final float visibleThreshold = 150;

        // Converted to dp so the threshold does not depend on screen density: 600px at density 3
        // is 200dp, which counts as shown.
        float heightDiffDp = heightDiff / mContext.getResources().getDisplayMetrics().density;

        return heightDiffDp > visibleThreshold;
    }
}
