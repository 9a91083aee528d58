/*
 * Keeps one persisted boolean flag that marks a change in read-book status. notifyStatusChanged
 * sets it and cleanStatus resets it. isStatusChanged reads it, and falls back to false when the
 * key is unset or the context is null.
 */
package com.solvilix.reader.utils;

import android.content.Context;

/**
 * 维护已阅读书籍状态的工具类
 */
public class BookStatusUtil {

    private static final String KEY = "book_status_changed";

    /**
     * 已阅读书籍状态是否发生变化
     */
    public static boolean isStatusChanged(Context context) {
        return ReaderSharedPreferencesUtils.getBoolean(context, KEY, false);
    }

    /**
     * 通知已阅读书籍状态已发生变化
     */
    public static void notifyStatusChanged(Context context) {
        ReaderSharedPreferencesUtils.saveBoolean(context, KEY, true);
    }

    /**
     * 清除书籍状态变化记录
     */
    public static void cleanStatus(Context context) {
        ReaderSharedPreferencesUtils.saveBoolean(context, KEY, false);
    }
}
