package com.solvilix.biz.common.utils;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the images picked on a screen (read once from their Uri) until the screen clears them.
 */
public class CacheUtil {

    private static final Map<Uri, byte[]> images = new HashMap<>();

    /** The image's bytes, read from its Uri the first time. */
    public static synchronized byte[] readImage(Context context, Uri uri) throws IOException {
        byte[] image = images.get(uri);
        if (image == null) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                image = out.toByteArray();
            } finally {
                in.close();
            }
            images.put(uri, image);
        }
        return image;
    }

    public static synchronized void clear() {
        images.clear();
    }
}
