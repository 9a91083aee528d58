/*
 * Switches the hosting activity's window between an immersive landscape mode and a normal portrait
 * mode, and reports each switch to the subclass through onFullScreenChanged. Each direction first
 * sets or clears the window's fullscreen flag, then calls the callback, then requests the
 * orientation, in that order. On API 19 and later each direction also sets the decor view's system
 * UI flags. It then installs a listener that reapplies those flags when the reported visibility
 * lacks the fullscreen bit, and the newer listener replaces the older one on the same decor view.
 */
package com.solvilix.biz.media.cview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 在Activity中使用的全屏代理类
 * 调用setFullScreen(true)进入全屏，调用setFullScreen(false)退出全屏
 */
public abstract class FullscreenDelegate {
    private Activity activity;
    private int originalUiVisibility;  // 退出全屏时恢复的UI显示状态

    public FullscreenDelegate(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called after the window flag changes and before the orientation request is made.
     */
    public abstract void onFullScreenChanged(boolean isFullScreen);

    /**
     * 切换全屏/常规模式
     *
     * @param isFullscreen true为进入全屏，false 为退出全屏
     */
    public void setFullScreen(boolean isFullscreen) {
        if (isFullscreen)
            enterFullScreen();
        else
            exitFullScreen();
    }

    private void enterFullScreen() {
        Window window = activity.getWindow();

        if (Build.VERSION.SDK_INT >= 19) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // 系统栏重新显示时再次隐藏
            final View decorView = window.getDecorView();
            // Re-hides the bars whenever the system reports a visibility without
            // SYSTEM_UI_FLAG_FULLSCREEN, for example after the user swipes them in; only that one
            // bit is checked.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            });
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        onFullScreenChanged(true);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void exitFullScreen() {
        Window window = activity.getWindow();
        // Copied into a final local so the listener below can capture it; the listener keeps this
        // value even if the field changes later.
        final int originalVisibility = originalUiVisibility;

        if (Build.VERSION.SDK_INT >= 19) {
            window.getDecorView().setSystemUiVisibility(originalUiVisibility);
            final View decorView = window.getDecorView();
            // Replaces the re-hiding listener installed on entry, so the bars are no longer forced
            // away after leaving fullscreen.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                        decorView.setSystemUiVisibility(originalVisibility);
                }
            });
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        onFullScreenChanged(false);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
