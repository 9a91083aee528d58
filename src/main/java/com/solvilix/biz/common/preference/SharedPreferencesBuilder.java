/*
 * Wraps one private SharedPreferences file: Builder takes a context and a file name, build opens
 * the file, and the instance reads strings from it. Each edit() gives a fresh Editor over the same
 * file. begin must be called on that Editor before putString or remove, since both use the
 * SharedPreferences.Editor that begin creates, and save hands the whole batch to apply.
 */
package com.solvilix.biz.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file, opened through its Builder; edits are written in one go by
 * edit().begin()...save().
 */
public class SharedPreferencesBuilder {

    private final SharedPreferences preferences;

    private SharedPreferencesBuilder(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public Editor edit() {
        return new Editor(preferences);
    }

    public static class Builder {
        private final Context context;
        private String name;

        public Builder(Context context) {
            // Only the application context is kept, so the Builder holds on to no activity.
            this.context = context.getApplicationContext();
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public SharedPreferencesBuilder build() {
            return new SharedPreferencesBuilder(context.getSharedPreferences(name, Context.MODE_PRIVATE));
        }
    }

    public static class Editor {
        private final SharedPreferences preferences;
        private SharedPreferences.Editor editor;

        private Editor(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public Editor begin() {
            editor = preferences.edit();
            return this;
        }

        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        public void save() {
            // apply changes the in-memory values at once and writes the file in the background,
            // without reporting whether the write failed.
            editor.apply();
        }
    }
}
