/*
 * Persists two on/off render switches, one for learned content and one for unlearned content, as
 * the ints 1 and 0 under separate keys. Both default to on, so an unset key or a null context
 * reads as enabled.
 */
package com.solvilix.reader.utils;

import android.content.Context;

/**
 * 渲染文章开关管理的工具类
 */
public class RenderArticleUtil {

    private static final int OFF = 0;
    private static final int ON = 1;

    /**
     * 是否渲染未学内容
     */
    public static boolean isRenderUnlearnedOn(Context context) {
        // Any stored value other than 1 counts as off.
        return ReaderSharedPreferencesUtils.getInt(context, "renderUnlearned", ON) == ON;
    }

    /**
     * 是否渲染已学内容
     */
    public static boolean isRenderLearnedOn(Context context) {
        return ReaderSharedPreferencesUtils.getInt(context, "renderLearned", ON) == ON;
    }

    /**
     * 设置是否渲染未学内容
     */
    public static boolean setRenderUnlearned(Context context, boolean on) {
        // Returns saveInt's result, which is false only for a null context.
        return ReaderSharedPreferencesUtils.saveInt(context, "renderUnlearned", on ? ON : OFF);
    }

    /**
     * 设置是否渲染已学内容
     */
    public static boolean setRenderLearned(Context context, boolean on) {
        return ReaderSharedPreferencesUtils.saveInt(context, "renderLearned", on ? ON : OFF);
    }
}
