package com.solvilix.biz.common.util;

/**
 * File name helpers for local paths and URLs.
 */
public class PathUtils {

    /**
     * The extension after the last dot of the file name, without the dot ("jpg"); "" when the name
     * has none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The part after the last slash, with any query or fragment dropped.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String name = path;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
