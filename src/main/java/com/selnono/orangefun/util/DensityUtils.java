/*
 * Small static helpers for screen measurements, phone-number checks, package lookups and URL
 * trimming. Each method reads only its arguments and the given Context, so the helpers share no
 * state and can be called in any order.
 */
package com.selnono.orangefun.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.net.URL;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating. For
        // example, 1 dp at density 2.75 gives 2.75 + 0.5 = 3.25, which becomes 3.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        // The lookup returns 0 when the system defines no such dimension, and the method then
        // reports a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isAlipayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    /**
     * The package manager throws NameNotFoundException for a package that is not installed, so the
     * catch is the "not installed" answer.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The scheme, host and port of a URL, ending in '/'; empty for a malformed one.
     */
    public static String getBaseUrl(String url) {
        try {
            URL u = new URL(url);
            // A URL can parse and still have no host, as with a file URL; that case also yields
            // the empty string.
            if (TextUtils.isEmpty(u.getHost())) {
                return "";
            }
            return u.getProtocol() + "://" + u.getHost() + (u.getPort() == -1 ? "" : ":" + u.getPort()) + "/";
        } catch (Exception e) {
            return "";
        }
    }
}
