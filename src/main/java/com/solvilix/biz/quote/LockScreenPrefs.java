/*
 * Static accessors for two boolean lock-screen settings, kept through PrefsUtil with the
 * application context under the keys lock_screen_switch and lock_screen_tip; each getter returns
 * false until its key has been written.
 */
package com.solvilix.biz.quote;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.util.PrefsUtil;

/**
 * 一句锁屏相关设置项
 */
public class LockScreenPrefs {

    /**
     * 设置是否开启一句锁屏
     */
    public static void setLockScreenSwitch(boolean lock_screen_switch){
        // Setter and getter must use the same key string; renaming only one makes the getter fall
        // back to false.
        PrefsUtil.putBoolean(AppContextHolder.getContext(), "lock_screen_switch", lock_screen_switch);
    }

    /**
     * 是否开启一句锁屏
     */
    public static boolean getLockScreenSwitch(){
        return PrefsUtil.getBoolean(AppContextHolder.getContext(), "lock_screen_switch", false);
    }

    /**
     * 设置是否开启一句锁屏提示
     */
    public static void setLockScreenTip(boolean lock_screen_tip){
        PrefsUtil.putBoolean(AppContextHolder.getContext(), "lock_screen_tip", lock_screen_tip);
    }

    /**
     * 是否开启一句锁屏提示
     */
    public static boolean getLockScreenTip(){
        return PrefsUtil.getBoolean(AppContextHolder.getContext(), "lock_screen_tip", false);
    }
}
