package com.solvilix.community;

import android.content.Context;

import com.solvilix.community.utils.ImageUtils;

import java.io.File;

/**
 * Housekeeping of the community screens' local files.
 */
public class Env {

    /** Deletes the temporary images left by earlier uploads and camera shots. */
    public static void cleanImageCache(Context context) {
        File[] files = ImageUtils.getImageCacheDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
