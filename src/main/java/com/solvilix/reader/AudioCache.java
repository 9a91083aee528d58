/*
 * Picks the directory where audio files are kept: init records and creates an audio folder under
 * the app cache, and getAudioDir prefers a folder on mounted external storage, falling back to
 * that cache path. init must run before getAudioDir, or the fallback path is null.
 */
package com.solvilix.reader;

import android.app.Application;
import android.os.Environment;

import java.io.File;

public class AudioCache {

    private static String audioDir;

    public static void init(Application application) {
        audioDir = application.getCacheDir().getAbsolutePath() + "/audio";
        File file = new File(audioDir);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns the external folder whenever storage is mounted, creating it and any parents if
     * absent; otherwise returns the given path unchanged.
     */
    private static String resolveAudioDir(String initAudioDir) {
        String resultAudioDir = initAudioDir;
        if (isExternalStorageMounted()) {
            File file = new File(Environment.getExternalStorageDirectory(),
                "Solvilix/reader/audio");
            if (!file.exists()) {
                file.mkdirs();
            }
            resultAudioDir = file.getAbsolutePath();
        }
        return resultAudioDir;
    }

    public static String getAudioDir() {
        return resolveAudioDir(audioDir);
    }
}
