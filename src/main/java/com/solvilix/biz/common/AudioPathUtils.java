/*
 * Builds the path of an audio file under external storage, choosing a per-app folder from a
 * package name and creating that folder when it is missing.
 */
package com.solvilix.biz.common;

import android.os.Environment;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class AudioPathUtils {

    /**
     * StringUtils.equals is null-safe, so a null or unknown package falls through to the news
     * folder. For example, pkg com.solvilix.speak with id a1 gives <storage
     * root>/Solvilix/speak/audio/a1.
     */
    public static String getAudioPath(String pkg, String id) {
        String sdcardPath;
        if (StringUtils.equals(pkg, "com.solvilix.words")) {
            sdcardPath = createAudioPath("Solvilix/words/audio", id);
        } else if (StringUtils.equals(pkg, "com.solvilix.news")) {
            sdcardPath = createAudioPath("Solvilix/news/audio", id);
        } else if (StringUtils.equals(pkg, "com.solvilix.sentence")) {
            sdcardPath = createAudioPath("Solvilix/sentence/audio", id);
        } else if (StringUtils.equals(pkg, "com.solvilix.listen")) {
            sdcardPath = createAudioPath("Solvilix/listen/audio", id);
        } else if (StringUtils.equals(pkg, "com.solvilix.speak")) {
            sdcardPath = createAudioPath("Solvilix/speak/audio", id);
        } else {
            sdcardPath = createAudioPath("Solvilix/news/audio", id);
        }
        return sdcardPath;
    }

    /**
     * Creates the folder under external storage if it is absent. For example,
     * "Solvilix/words/audio" with id "abc" gives "<storage root>/Solvilix/words/audio/abc". Any
     * exception yields an empty string instead.
     */
    private static String createAudioPath(String path, String suffix) {
        String sdcardPath = "";
        try {
            File audioPathFile = new File(Environment.getExternalStorageDirectory(), path);
            // mkdirs also creates any missing parent folders.
            if (!audioPathFile.exists()) {
                audioPathFile.mkdirs();
            }
            // The id is appended after a slash as given, so the file itself need not exist yet.
            sdcardPath = audioPathFile.getAbsolutePath() + "/" + suffix;
        } catch (Exception e) {}
        return sdcardPath;
    }
}
