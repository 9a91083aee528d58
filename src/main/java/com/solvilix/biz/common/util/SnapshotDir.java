package com.solvilix.biz.common.util;

import android.content.Context;

import java.io.File;

/**
 * The folder where share snapshots are written before they are handed to a share target. init
 * picks it (the app's external cache when there is one, else its internal cache) and makes it;
 * getDir returns its path, or null before the first init.
 */
public class SnapshotDir {

    private static final String NAME = "snapshot";

    private static String dir;

    public static void init(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File folder = new File(base, NAME);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        dir = folder.getAbsolutePath();
    }

    public static String getDir() {
        return dir;
    }
}
