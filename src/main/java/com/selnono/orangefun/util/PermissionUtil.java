/*
 * Runtime-permission helpers for an Activity. A caller first uses checkAndRequest; if it returns
 * true, the caller waits for the permission result. It then passes that result's arrays to
 * getDeniedMessage and, when a message comes back, shows it with showPermissionDialog.
 */
package com.selnono.orangefun.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtil {
    private PermissionUtil() {
    }

    /**
     * Asks for the permissions that are missing. Returns true when it asked, so the caller waits
     * for the answer; false when all were granted already.
     */
    public static boolean checkAndRequest(Activity activity, String[] permissions, int requestCode) {
        // Only the permissions not yet granted are collected, so the system dialog asks for
        // nothing the user already allowed.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
            return false;
        }
        // The request code comes back with the result, which lets the caller match the answer to
        // this request.
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        return true;
    }

    /**
     * Null when every permission was granted, else the message telling what is refused.
     */
    public static String getDeniedMessage(String[] permissions, int[] grantResults) {
        // An empty result array counts as a cancelled request rather than a grant, so it yields
        // the cancellation message instead of null.
        if (grantResults.length == 0) {
            return "权限申请被取消";
        }
        // The two arrays pair by index. Only the first refused permission is named, even when
        // several were refused.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return "缺少权限：" + permissions[i] + "，请在系统设置中允许后重试";
            }
        }
        return null;
    }

    public static void showPermissionDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        // A null context shows nothing and never calls the listener.
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("知道了", listener)
                .show();
    }
}
