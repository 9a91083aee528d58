/*
 * Derives a filename for a URL: Misc.md5 of the URL followed by a fixed suffix.
 */
package com.solvilix.reader.utils;

import com.solvilix.util.Misc;

public class AudioUtil {

    private static final String suffix = "reader";

    public static String getFilenameByUrl(String url) {
        return Misc.md5(url) + suffix;
    }
}
