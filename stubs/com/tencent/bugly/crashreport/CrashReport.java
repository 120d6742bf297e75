// Stand-in for a crash-report SDK (not served): logs uncaught crashes to android.util.Log only; sends nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;
import java.util.Map;

public final class CrashReport {
    private static volatile String userId;

    private CrashReport() {}

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * isDebug and context go unused. Only uncaught Java exceptions reach this handler, whereas
     * Bugly also reports native crashes and ANRs.
     */
    public static void initCrashReport(Context context, final String appId, boolean isDebug,
                                       final UserStrategy strategy) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override public void uncaughtException(Thread t, Throwable e) {
                try {
                    report(appId, strategy, e);
                } catch (Throwable ignored) { // never hide the crash
                }
                if (previous != null) previous.uncaughtException(t, e);
            }
        });
    }

    private static void report(String appId, UserStrategy s, Throwable e) {
        String type = e.getClass().getName(), msg = String.valueOf(e.getMessage());
        String stack = Log.getStackTraceString(e);
        CrashHandleCallback cb = s == null ? null : s.callback;
        Map<String, String> extras = cb == null ? null : cb.onCrashHandleStart(0, type, msg, stack);
        byte[] data = cb == null ? null : cb.onCrashHandleStart2GetExtraDatas(0, type, msg, stack);
        Log.e("CrashReport", "crash app=" + appId + " channel=" + (s == null ? null : s.channel)
                + " user=" + userId + " extras=" + extras
                + " extraBytes=" + (data == null ? 0 : data.length) + "\n" + stack);
    }

    public static class UserStrategy {
        String channel;
        CrashHandleCallback callback;

        public UserStrategy(Context context) {}

        public void setAppChannel(String channel) { this.channel = channel; }

        public void setCrashHandleCallback(CrashHandleCallback callback) { this.callback = callback; }
    }

    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                      String errorMessage, String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                       String errorMessage, String errorStack) {
            return null;
        }
    }
}
