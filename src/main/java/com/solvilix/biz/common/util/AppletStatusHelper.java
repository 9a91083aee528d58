package com.solvilix.biz.common.util;

import android.content.Context;

import com.solvilix.biz.common.model.Applet;

import java.util.List;

/**
 * The add-ons' (applets') licence state kept on the device: 0 none, 1 trial, 2 bought,
 * 3 disabled, 4 expired. It is written by the purchase screens after the server confirms; nothing
 * here grants access.
 */
public class AppletStatusHelper {

    public static final String CODE_COLLINS = "collins";
    public static final String CODE_AFFIXES = "affixes";
    public static final String CODE_ROOTS = "roots";

    private static final String KEY_PREFIX = "applet_state_";

    public static int getState(Context context, String codeName) {
        return PrefsUtil.getInt(context, KEY_PREFIX + codeName, 0);
    }

    public static int getCollinsState(Context context) {
        return getState(context, CODE_COLLINS);
    }

    /**
     * Collins definitions are shown while on trial or bought.
     */
    public static boolean isCollinsEnabled(Context context) {
        int state = getCollinsState(context);
        return state == 1 || state == 2;
    }

    /**
     * Keeps the state the server reported for each applet.
     */
    public static void applyAll(Context context, List<Applet> applets) {
        for (Applet applet : applets) {
            saveState(context, applet.codeName, applet.state);
        }
    }

    public static void saveState(Context context, String codeName, int state) {
        PrefsUtil.putInt(context, KEY_PREFIX + codeName, state);
    }

    public static void saveAffixesState(Context context, int state) {
        saveState(context, CODE_AFFIXES, state);
    }

    public static void saveCollinsState(Context context, int state) {
        saveState(context, CODE_COLLINS, state);
    }

    public static void saveRootsState(Context context, int state) {
        saveState(context, CODE_ROOTS, state);
    }

    /** Stores the disabled state (3), after the server has disabled the applet. */
    public static void disableAffixes(Context context) {
        saveAffixesState(context, 3);
    }

    public static void disableCollins(Context context) {
        saveCollinsState(context, 3);
    }

    public static void disableRoots(Context context) {
        saveRootsState(context, 3);
    }

    /**
     * Whether a change from currentState to newState leaves the applet usable: only a trial (1) or
     * a bought (2) state is, whatever the state before.
     */
    public static boolean isStateCompatible(int currentState, int newState) {
        return newState == 1 || newState == 2;
    }

    /**
     * The line the learning settings show under an applet: for Collins in use, which definitions it
     * shows; otherwise the state.
     */
    public static String getStateText(int state, String codeName, boolean cnDefinition) {
        switch (state) {
            case 1:
            case 2:
                if (CODE_COLLINS.equals(codeName)) {
                    return cnDefinition ? "中英双解" : "英解";
                }
                return state == 1 ? "正在试用" : "已开启";
            case 3:
                return "已停用";
            case 4:
                return "已过期";
            default:
                return "未开通";
        }
    }
}
