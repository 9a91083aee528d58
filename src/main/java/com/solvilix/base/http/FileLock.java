package com.solvilix.base.http;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Helpers for writing a download safely: the body is written to a temporary file in the target
 * directory, then renamed onto the real name, so a half-written file never carries that name.
 */
public class FileLock {

    private static final String TMP_SUFFIX = ".tmp";

    /**
     * A fresh file name, unique within the process, for a temporary file in the target's
     * directory.
     */
    public static String getTmpFileName() {
        return UUID.randomUUID().toString() + TMP_SUFFIX;
    }

    /**
     * Moves tmp onto dest, replacing dest if it exists. Both must be on the same file system (the
     * same directory, as used here). Throws IOException when the move fails.
     */
    public static synchronized void rename(File tmp, File dest) throws IOException {
        if (dest.exists() && !dest.delete()) {
            throw new IOException("cannot replace " + dest.getAbsolutePath());
        }
        if (!tmp.renameTo(dest)) {
            throw new IOException("cannot rename " + tmp.getAbsolutePath() + " to "
                    + dest.getAbsolutePath());
        }
    }
}
