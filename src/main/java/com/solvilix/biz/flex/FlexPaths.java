package com.solvilix.biz.flex;

import android.content.Context;

import com.solvilix.community.utils.WebResourceUtil;

/**
 * Paths of the offline web bundle for the newer flex code. They are the files the older
 * community code keeps (community.utils.WebResourceUtil), so both update one bundle and the
 * check-in page loads from it.
 */
public class FlexPaths {

    public static void ensureDirectories(Context context) {
        WebResourceUtil.createResourceDir(context);
    }

    public static String getManifestPath(Context context) {
        return WebResourceUtil.getManifestFilePath(context);
    }

    public static boolean hasManifest(Context context) {
        return WebResourceUtil.isManifestFileExisted(context);
    }

    public static String getFilePath(Context context, String fileName) {
        return WebResourceUtil.getResourceFile(context, fileName);
    }

    public static boolean hasFile(Context context, String fileName) {
        return WebResourceUtil.isResourceFileExisted(context, fileName);
    }

    public static String getZipPath(Context context) {
        return WebResourceUtil.getZipFilePath(context);
    }

    public static String getExtractDir(Context context) {
        return WebResourceUtil.getZipExtractDir(context);
    }

    public static String getDeprecatedListPath(Context context) {
        return WebResourceUtil.getDeletedFilePath(context);
    }

    public static boolean hasDeprecatedList(Context context) {
        return WebResourceUtil.isDeletedFileExisted(context);
    }
}
