/*
 * Builds file paths for cached article resources and per-user review files. Each directory goes in
 * the app's external files area when external storage is mounted and Android returns a directory
 * there, otherwise under the app's cache directory, where it is created if missing. The public
 * getters resolve the directory on every call; hasFile checks the inversive area, while
 * isFileCached, deleteFile and getReviewFilePath work on the review area.
 */
package com.solvilix.reader.session;

import android.os.Environment;

import com.solvilix.biz.common.util.FileUtils;

import java.io.File;

public class CachePaths {

    private static String getInversiveDir(long book) {
        File dir;
        // getExternalFilesDir returns null when that storage is unavailable, so the result is
        // tested before use; Android creates the directory it returns.
        if (isExternalStorageMounted() && AppContext.getContext().getExternalFilesDir("inversive" + book) != null) {
            dir = AppContext.getContext().getExternalFilesDir("inversive" + book);
        } else {
            dir = new File(AppContext.getContext().getCacheDir(), "inversive" + book);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        return dir.getAbsolutePath();
    }


    /**
     * 自动创建用户目录
     */
    public static String getReviewDir(long userId) {
        File dir = new File(getUserDir(userId) + "/review");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }


    /**
     * 自动创建用户目录
     */
    private static String getUserDir(long userId) {
        File dir;
        if (isExternalStorageMounted() && AppContext.getContext().getExternalFilesDir("/user/u_" + Long.toString(userId)) != null) {
            dir = AppContext.getContext().getExternalFilesDir("/user/u_" + Long.toString(userId));
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else {
            dir = new File(AppContext.getContext().getCacheDir(), "/user" + "/u_" + Long.toString(userId));
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir.getAbsolutePath();
    }

    public static String getInversiveFilePath(long book, long articleId) {
        return new File(getInversiveDir(book), "" + articleId).getAbsolutePath();
    }


    /**
     * 判断是否存在文章相关资源
     */
    public static boolean hasFile(long book, long articleId) {
        return new File(getInversiveDir(book), "" + articleId).exists();
    }

    public static boolean isFileCached(long book, long articleId) {

        return FileUtils.isExistingFile(getReviewFilePath(book, articleId));
    }

    /**
     * 删除缓存
     */
    public static void deleteFile(long book, long articleId) {

        String path = getReviewFilePath(book, articleId);

        FileUtils.deleteFile(path);
    }


    /**
     * 获取复习文件的路径
     */
    public static String getReviewFilePath(long book, long articleId) {

        // The review directory is chosen by book, so book 3 and article 17 map to the
        // u_3/review/17 path.
        return getReviewDir(book) + "/" + articleId;
    }

    /**
     * 清除用户缓存
     */
    public static void clearUserCache(long userId) {
        // Resolving the user directory first creates it if missing, then FileUtils.deleteDirectory
        // removes it.
        FileUtils.deleteDirectory(getUserDir(userId));
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

}
