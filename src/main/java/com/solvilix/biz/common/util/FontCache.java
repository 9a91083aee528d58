package com.solvilix.biz.common.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the app's assets (fonts/NAME), each read once. A font the app does not
 * ship gives null, which leaves the default typeface.
 */
public class FontCache {

    private static final Map<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface loadTypeface(Context context, String name) {
        if (cache.containsKey(name)) {
            return cache.get(name);
        }
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + name);
        } catch (RuntimeException e) {
            // not shipped
        }
        cache.put(name, typeface);
        return typeface;
    }
}
