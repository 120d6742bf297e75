/*
 * Sets the app-wide RxJava error handler at start-up and offers toast helpers that quietly skip a
 * null context or message.
 */
package com.selnono.orangefun.util;

import android.content.Context;
import android.widget.Toast;

import io.reactivex.plugins.RxJavaPlugins;

public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init() {
        // A request disposed by a cancelled loading dialog may still fail afterwards; RxJava would
        // otherwise rethrow that undeliverable error and crash the app.
        RxJavaPlugins.setErrorHandler(e -> AppLog.log("Undeliverable error: " + e));
    }

    public static void showToast(Context context, String message) {
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves the resource id to text first and shows it through the string overload.
     */
    public static void showToast(Context context, int resId) {
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }
}
