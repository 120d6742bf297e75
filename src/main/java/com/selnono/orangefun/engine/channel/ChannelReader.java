/*
 * Looks up the CHANNEL meta-data of the app's own package and returns it as text.
 */
package com.selnono.orangefun.engine.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the distribution channel from the manifest's meta-data.
 */
public final class ChannelReader {
    public static final String META_DATA_KEY = "CHANNEL";
    public static final String DEFAULT_CHANNEL = "official";

    private ChannelReader() {
    }

    /**
     * The channel, or with useDefault the default channel when the manifest names none (else null).
     */
    public static String readChannel(Context context, boolean useDefault) {
        String channel = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(META_DATA_KEY);
                // toString covers values that the manifest parses as numbers or booleans rather
                // than strings.
                channel = value == null ? null : value.toString();
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // With useDefault false, a missing entry, missing meta-data or a failed lookup all give
        // null; with true they give "official".
        return channel == null && useDefault ? DEFAULT_CHANNEL : channel;
    }
}
