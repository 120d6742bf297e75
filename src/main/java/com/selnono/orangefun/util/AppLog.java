/*
 * Sends the app's debug messages to the Android log, all under one fixed tag so they can be
 * filtered together.
 */
package com.selnono.orangefun.util;

import android.util.Log;

public final class AppLog {
    private static final String TAG = "OrangeFun";

    private AppLog() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
