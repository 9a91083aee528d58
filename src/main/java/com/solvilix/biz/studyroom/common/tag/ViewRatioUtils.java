/*
 * Sizes a view to a width-to-height ratio, using either the full display width or the view's own
 * current width, with the height set to that width times hRatio over wRatio.
 */
package com.solvilix.biz.studyroom.common.tag;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ViewRatioUtils {

    /**
     * 控制图片的宽度为屏幕的宽度，高度根据图片的长宽比例适配
     */
    public static void fitWidthByDisplay(Context context, View view, int wRatio, int hRatio) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The height is truncated: a 1080-pixel display with a 16:9 ratio gives 1080 × 0.5625 =
        // 607.5, so 607.
        float bitmapRatio = (float) hRatio / wRatio;
        ViewGroup parent = (ViewGroup) view.getParent();
        // The new LayoutParams carry only width and height, so margins, weights or layout rules
        // set on the view before are dropped; a parent that is not a RelativeLayout or
        // LinearLayout leaves the view unchanged.
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dm.widthPixels, (int) (dm.widthPixels * bitmapRatio));
            view.setLayoutParams(layoutParams);
        } else if (parent instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dm.widthPixels, (int) (dm.widthPixels * bitmapRatio));
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * 保持控件当前的宽度，高度根据图片的长宽比例适配
     */
    public static void fitWidthToParent(final View view, final int wRatio, final int hRatio) {
        // Posting defers the read of getWidth until queued layout work has run; before the first
        // layout the width is 0 and the view would be sized to nothing.
        view.post(new Runnable() {
            @Override
            public void run() {
                float bitmapRatio = (float) hRatio / wRatio;
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view.getWidth(), (int) (bitmapRatio * view.getWidth()));
                    view.setLayoutParams(layoutParams);
                } else if (parent instanceof LinearLayout) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(view.getWidth(), (int) (bitmapRatio * view.getWidth()));
                    view.setLayoutParams(layoutParams);
                }
            }
        });
    }
}
