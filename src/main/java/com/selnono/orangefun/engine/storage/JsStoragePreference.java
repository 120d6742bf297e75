/*
 * Stores key–value pairs for web pages in the store named JsStorage.
 */
package com.selnono.orangefun.engine.storage;

import android.content.Context;

import com.selnono.orangefun.model.domain.JsStorage;
import com.selnono.orangefun.third.storage.PreferenceHelper;

/**
 * Values that web pages keep through the JS bridge, across restarts.
 */
public class JsStoragePreference {
    private final PreferenceHelper.Store store;

    private JsStoragePreference(Context context) {
        store = PreferenceHelper.getStore(context, "JsStorage");
    }

    public static JsStoragePreference getInstance(Context context) {
        // The application context is taken so the wrapper holds no activity; each call makes a new
        // wrapper over the same store.
        return new JsStoragePreference(context.getApplicationContext());
    }

    public void setStorage(JsStorage storage) {
        // A second value for the same key replaces the first.
        store.putString(storage.key, storage.value);
    }

    /**
     * "" for a missing key.
     */
    public String getStorage(String key) {
        String value = store.getString(key);
        return value == null ? "" : value;
    }
}
