package com.solvilix.biz.common.util;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for the next upload, shared by the picker and the screen that uploads them.
 */
public class ImageUploader {

    private static final List<Uri> uris = new ArrayList<>();

    public static synchronized void clear() {
        uris.clear();
    }

    public static synchronized boolean contains(Uri uri) {
        return uris.contains(uri);
    }

    public static synchronized List<Uri> getUris() {
        return new ArrayList<>(uris);
    }

    public static synchronized boolean isEmpty() {
        return uris.isEmpty();
    }
}
