/*
 * Reports an APK download through one ongoing system notification and opens the package installer
 * when the file is ready. show posts the notification prepared in the constructor. updateProgress
 * re-posts it with a percent and kilobyte text, throttled by lastProgress and lastNotifyTime.
 * Finishing or failing cancels it. The notifier holds the application context, not the one passed
 * in.
 */
package com.selnono.orangefun.engine.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.selnono.orangefun.R;

import java.io.File;
import java.util.List;

public class ApkUpdateNotifier implements ApkDownloadCallback {
    /**
     * Every post uses the same id, so each notify replaces the previous notification and cancel
     * removes it.
     */
    private static final int NOTIFICATION_ID = 1;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Starts at -1, so a first update at 0 kB still passes the growth check.
     */
    private long lastProgress = -1;
    /**
     * elapsedRealtime of the last posted update; it is 0 until the first post.
     */
    private long lastNotifyTime;
    private Context appContext;

    public ApkUpdateNotifier(Context context) {
        appContext = context.getApplicationContext();
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(appContext).setSmallIcon(R.drawable.ic_download).setLargeIcon(BitmapFactory
                .decodeResource(appContext.getResources(), R.mipmap.ic_launcher)).setContentTitle("下载中...").setContentText("0k/0k")
                .setTicker("开始下载").setProgress(100, 0, false);
    }

    @Override
    public void show() {
        Notification notification = notificationBuilder.build();
        //标识通知属性: 不可被清除
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void updateProgress(long progress, long total) {
        // Posts only when the whole-kilobyte count has grown and more than 300 ms have passed
        // since the last post. Example: 51200 of 102400 bytes gives 50 of 100 kB, percent 50, and
        // the text 50k/100k.
        long curKb = progress / 1024;
        long totalKb = total / 1024;
        long currentTime = SystemClock.elapsedRealtime();
        if (curKb > lastProgress && currentTime - lastNotifyTime > 300) {
            lastProgress = curKb;
            lastNotifyTime = currentTime;
            int percent = (int) (curKb * 100 / totalKb);
            notificationBuilder.setProgress(100, percent, false).setContentText("" + curKb + "k/" + totalKb + "k");
            Notification notification = notificationBuilder.build();
            //标识通知属性: 不可被清除
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onDownloadFinished(File file) {
        // The notification is removed before the file check, so it goes away even when there is
        // nothing to install.
        notificationManager.cancel(NOTIFICATION_ID);
        if (file != null && file.exists()) {
            // Uses the same install steps as the dialog presenter, but through the application
            // context. Starting an activity from that context needs FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= 24) {//如果在Android7.0以上,使用FileProvider获取Uri
                Uri fileUri = FileProvider.getUriForFile(appContext, "com.selnono.orangefun.fileprovider", file);
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                List<ResolveInfo> resInfoList = appContext.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    appContext.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    @Override
    public void onDownloadFailed() {
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
