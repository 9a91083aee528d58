package com.solvilix.reader.session;

import android.content.Context;

import com.solvilix.base.android.AppContextHolder;

/**
 * The application context for the reader's text engine (paints, colours, cache paths).
 */
public class AppContext {

    public static Context getContext() {
        return AppContextHolder.getContext();
    }
}
