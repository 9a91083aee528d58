package com.solvilix.biz.common.util;

/**
 * File helpers under the names the biz and reader code call; readFile, writeFile and deleteFile
 * come from community.utils.FileUtils, the rest lead to its methods.
 */
public class FileUtils extends com.solvilix.community.utils.FileUtils {

    /** Makes the directory and its parents; true when it exists afterwards. */
    public static boolean createDirectory(String path) {
        return makeDirs(path);
    }

    /** Deletes the directory with everything in it. */
    public static void deleteDirectory(String path) {
        deleteDir(path);
    }

    /** Deletes the files at every depth and keeps the directories. */
    public static boolean deleteDirectoryContents(String path) {
        return deleteDirContent(path);
    }

    public static boolean isExistingFile(String path) {
        return isFileExist(path);
    }
}
