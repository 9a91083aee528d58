package com.solvilix.community.utils;

import android.content.Context;

import java.io.File;

/**
 * Temporary image files of the community screens (camera shots, compressed uploads, a new avatar),
 * kept together in one cache directory that {@link com.solvilix.community.Env#cleanImageCache}
 * empties.
 */
public class ImageUtils {

    private static final String IMAGE_CACHE_DIR = "community_image";

    /** The cache directory of the temporary images, created when missing. */
    public static File getImageCacheDir(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, IMAGE_CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** A new, not yet existing file in the cache directory, named after the current time. */
    public static File getImageTmpFile(Context context) {
        File dir = getImageCacheDir(context);
        long now = System.currentTimeMillis();
        File file = new File(dir, "img_" + now + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, "img_" + now + "_" + i + ".jpg");
        }
        return file;
    }
}
