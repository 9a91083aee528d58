package com.solvilix.community.utils;

import android.content.Context;

import java.io.File;

/**
 * Paths of the offline web package (the HTML/JS of the check-in page): the zip as downloaded, the
 * directory it is extracted into, and the two YAML files the package carries there, the manifest
 * ("current_version", "file_list") and the list of files deleted since the previous version.
 */
public class WebResourceUtil {

    private static final String RESOURCE_DIR = "web_resource";
    private static final String ZIP_FILE = "web_resource.zip";
    private static final String MANIFEST_FILE = "manifest.yaml";
    private static final String DELETED_FILE = "deleted.yaml";

    /** The directory the package is extracted into. */
    public static String getZipExtractDir(Context context) {
        return new File(context.getFilesDir(), RESOURCE_DIR).getAbsolutePath();
    }

    public static void createResourceDir(Context context) {
        File dir = new File(getZipExtractDir(context));
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Where the downloaded zip is kept until it is extracted. */
    public static String getZipFilePath(Context context) {
        return new File(context.getFilesDir(), ZIP_FILE).getAbsolutePath();
    }

    public static String getManifestFilePath(Context context) {
        return getResourceFile(context, MANIFEST_FILE);
    }

    public static boolean isManifestFileExisted(Context context) {
        return new File(getManifestFilePath(context)).isFile();
    }

    /** A file of the package by its path relative to the package root, e.g. "checkin/index.html". */
    public static String getResourceFile(Context context, String fileName) {
        return new File(getZipExtractDir(context), fileName).getAbsolutePath();
    }

    public static boolean isResourceFileExisted(Context context, String fileName) {
        return new File(getResourceFile(context, fileName)).isFile();
    }

    public static String getDeletedFilePath(Context context) {
        return getResourceFile(context, DELETED_FILE);
    }

    public static boolean isDeletedFileExisted(Context context) {
        return new File(getDeletedFilePath(context)).isFile();
    }
}
