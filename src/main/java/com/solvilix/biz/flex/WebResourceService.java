package com.solvilix.biz.flex;

import android.content.Context;

/**
 * Brings the Flex web bundle up to date: fetches the latest bundle when files are missing, else
 * checks the server for a newer version (WebResourceTask; its requests run off the main thread).
 */
public class WebResourceService {

    public static void update(Context context) {
        new WebResourceTask(context.getApplicationContext()).update();
    }
}
