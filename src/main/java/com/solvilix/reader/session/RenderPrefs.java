/*
 * Stores the renderUnlearned and renderLearned switches as ints 1 or 0 through ReaderPrefs.
 */
package com.solvilix.reader.session;

import android.content.Context;

/**
 * 与阅读器有关的一些配置
 */

public class RenderPrefs {

    public static boolean isRenderUnlearned(Context context) {
        // Any stored value other than 1 reads as false; with nothing stored, the default 1 makes
        // it true.
        return ReaderPrefs.getInt(context, "renderUnlearned", 1) == 1;
    }

    public static boolean isRenderLearned(Context context) {
        return ReaderPrefs.getInt(context, "renderLearned", 1) == 1;
    }

    public static boolean setRenderUnlearned(Context context, boolean renderUnlearned) {
        // Returns false only for a null context.
        return ReaderPrefs.putInt(context, "renderUnlearned", renderUnlearned ? 1 : 0);
    }

    public static boolean setRenderLearned(Context context, boolean renderLearned) {
        return ReaderPrefs.putInt(context, "renderLearned", renderLearned ? 1 : 0);
    }
    
}
