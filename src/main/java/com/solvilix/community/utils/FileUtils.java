/*
 * Static helpers for reading, writing, deleting and sizing files and directories by path string.
 * Public methods check the path first with isFileExist, isDirExist or StringUtils.isBlank. They
 * report failure through a null, false or -1 return, and I/O exceptions are printed and swallowed.
 */
package com.solvilix.community.utils;

import com.solvilix.util.IOUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class FileUtils {

    /**
     * Returns the whole file as text read with the platform default charset, or null when the path
     * is not an existing regular file or reading fails.
     */
    public static String readFile(String path) {
        if (!isFileExist(path)) {
            return null;
        }

        FileReader reader = null;
        String content = null;
        try {
            StringBuilder buffer = new StringBuilder("");
            reader = new FileReader(path);
            char[] buf = new char[128];
            int len;
            // Appends only the len characters actually read, since the last chunk may fill less of
            // the 128-char buffer.
            while ((len = reader.read(buf)) != -1) {
                buffer.append(buf, 0, len);
            }
            content = buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            IOUtils.closeQuietly(reader);
        }
        return content;
    }

    /**
     * Overwrites any existing content; a blank path or blank content returns false, so a file
     * cannot be emptied through this method.
     */
    public static boolean writeFile(String path, String content) {

        if(StringUtils.isBlank(content) || StringUtils.isBlank(path)) {
            return false;
        }

        FileWriter writer = null;
        boolean successful = false;
        try {
            writer = new FileWriter(path);
            writer.write(content);
            successful = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            IOUtils.closeQuietly(writer);
        }
        return successful;
    }

    /**
     * Deletes every file below path recursively but keeps the directory and all its
     * subdirectories; the result is true in every case.
     */
    public static boolean deleteDirContent(String path) {
        if (isDirExist(path)) {
            File dir = new File(path);
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    deleteDirContent(file.getAbsolutePath());
                }
            }
        }
        return true;
    }

    /**
     * Removes the whole tree; children go first because File.delete does not remove a non-empty
     * directory.
     */
    public static void deleteDir(String path) {
        if (isDirExist(path)) {
            File dir = new File(path);
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    deleteDir(file.getAbsolutePath());
                }
            }

            dir.delete();
        }
    }

    /**
     * Returns true when there was nothing to delete, and false only if an existing file could not
     * be removed.
     */
    public static boolean deleteFile(String path) {
        boolean successful = true;
        if(isFileExist(path)) {
            successful = new File(path).delete();
        }
        return successful;
    }

    public static boolean makeDirs(String dirPath) {
        boolean successful = false;
        if(StringUtils.isBlank(dirPath)) {
            return successful;
        }

        File file = new File(dirPath);
        // An existing directory counts as success; if a regular file already sits at dirPath,
        // mkdirs returns false.
        successful = file.exists() && file.isDirectory();
        if(!successful) {
            successful = file.mkdirs();
        }
        return successful;
    }


    public static boolean isFileExist(String path) {
        boolean isFileExist = false;
        if(!StringUtils.isBlank(path)) {
            File file = new File(path);
            isFileExist = file.exists() && file.isFile();
        }
        return isFileExist;
    }

    private static boolean isDirExist(String path) {
        boolean isDirExist = false;
        if(!StringUtils.isBlank(path)) {
            File file = new File(path);
            isDirExist = file.exists() && file.isDirectory();
        }
        return isDirExist;
    }

    /**
     * Returns the length in bytes, or -1 when the path is blank or not an existing regular file.
     */
    public static long getFileSize(String path) {
        long fileSize = -1;
        if(!StringUtils.isBlank(path)) {
            File file = new File(path);
            if(file.exists() && file.isFile()) {
                fileSize = file.length();
            }
        }
        return fileSize;
    }


}
