/*
 * Keeps a night-mode flag in preferences under "key_current_mode" and applies it app-wide through
 * AppCompatDelegate. toggleNightMode writes the flipped flag, reapplies the mode, then posts
 * NightModeChangedEvent through EventBusHelper. The alpha helpers read the same flag to dim or
 * restore drawables.
 */
package com.solvilix.biz.common.util;

import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatDelegate;
import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.misc.event.NightModeChangedEvent;

public class NightModeUtils {

    public static boolean isNightMode() {
        // Defaults to false, which is day mode, when the key has never been written.
        return PrefsUtil.getBoolean(AppContextHolder.getContext(), "key_current_mode", false);
    }

    public static void applyNightMode() {
        if (isNightMode()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public static void toggleNightMode() {
        // The flag must be written before applyNightMode, which reads it back through isNightMode;
        // the event is posted after the new mode is applied.
        PrefsUtil.putBoolean(AppContextHolder.getContext(), "key_current_mode", !isNightMode());
        applyNightMode();
        EventBusHelper.post(new NightModeChangedEvent());
    }

    /**
     * In night mode the item's icon gets alpha 153 (60% of 255), otherwise 255; a null menu, a
     * missing item or a missing icon is ignored.
     */
    public static void setMenuIconAlpha(Menu menu, int menuItemId) {
        if (menu == null) return;
        MenuItem menuItem = menu.findItem(menuItemId);
        if (menuItem != null) {
            Drawable drawable = menuItem.getIcon();
            if (drawable != null) {
                if (isNightMode()) {
                    drawable.setAlpha(153);
                } else {
                    drawable.setAlpha(255);
                }
            }
        }
    }

    /**
     * Maps the flag the other way round from setMenuIconAlpha: alpha 255 in night mode, 153 by
     * day.
     */
    public static void setDrawableAlpha(Drawable drawable) {
        if (drawable != null) {
            if (isNightMode()) {
                drawable.setAlpha(255);
            } else {
                drawable.setAlpha(153);
            }
        }
    }
}
