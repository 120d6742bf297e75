/*
 * Wraps SharedPreferences in a small Store. Each getStore call opens the private preferences file
 * of that name. Writes use apply, so they are saved asynchronously and don't block the caller.
 */
package com.selnono.orangefun.third.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named key-value stores kept across restarts. A user store holds what belongs to the logged-in
 * user and is cleared at logout.
 */
public final class PreferenceHelper {
    private PreferenceHelper() {
    }

    public static Store getStore(Context context, String name) {
        return new Store(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public static Store getUserStore(Context context, String name) {
        // The user_ prefix keeps user stores apart from general stores of the same name; for
        // example, getUserStore(c, "bazi") opens "user_bazi".
        return getStore(context, "user_" + name);
    }

    public static class Store {
        private final SharedPreferences preferences;

        Store(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        /**
         * Null for a missing key.
         */
        public String getString(String key) {
            return preferences.getString(key, null);
        }

        /**
         * Storing a null value removes the key, as SharedPreferences does.
         */
        public void putString(String key, String value) {
            preferences.edit().putString(key, value).apply();
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            return preferences.getBoolean(key, defaultValue);
        }

        public void putBoolean(String key, boolean value) {
            preferences.edit().putBoolean(key, value).apply();
        }

        public void remove(String key) {
            preferences.edit().remove(key).apply();
        }

        /**
         * Empties only this store's file.
         */
        public void clear() {
            preferences.edit().clear().apply();
        }
    }
}
