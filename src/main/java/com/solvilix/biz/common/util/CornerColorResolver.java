package com.solvilix.biz.common.util;

import android.content.Context;

/**
 * The picture a share falls back to when it has none of its own (the share thumbnail).
 */
public class CornerColorResolver {

    /**
     * The drawable resource of this app's icon; 0 when the app has none, which decodes to no
     * thumbnail.
     */
    public static int getCornerColor(Context context) {
        return context.getApplicationInfo().icon;
    }
}
