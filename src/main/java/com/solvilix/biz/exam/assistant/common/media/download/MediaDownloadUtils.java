package com.solvilix.biz.exam.assistant.common.media.download;

import com.solvilix.base.android.AppContextHolder;

import java.io.File;

/**
 * Where the exam assistant keeps a book's audio on the device: one folder per exam book under the
 * app's files, each file named by its audio key. The download and the players use the same names.
 */
public class MediaDownloadUtils {

    public static File getBookDir(String bookId) {
        File dir = new File(new File(AppContextHolder.getContext().getFilesDir(), "exam_assistant"), String.valueOf(bookId));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getMediaFile(String bookId, String audioKey) {
        return new File(getBookDir(bookId), audioKey);
    }

    public static File getAudioFile(String bookId, String audioKey) {
        return getMediaFile(bookId, audioKey);
    }

    public static File getLocalFile(String bookId, String audioKey) {
        return getMediaFile(bookId, audioKey);
    }
}
