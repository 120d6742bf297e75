/*
 * Shows an APK download in an UpdateProgressDialog tied to an Activity, then opens the system
 * package installer when the download ends. Progress counts are shown divided by 1024. On success,
 * the dialog's install button is wired to run the install again, and the install also starts at
 * once. On failure, the dialog is dismissed and a toast is shown.
 */
package com.selnono.orangefun.engine.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.selnono.orangefun.dialog.UpdateProgressDialog;
import com.selnono.orangefun.util.AppInitializer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.List;

public class ApkUpdateDialogPresenter implements ApkDownloadCallback {
    UpdateProgressDialog progressDialog;
    private Activity activity;

    public ApkUpdateDialogPresenter(Activity activity) {
        this.activity = activity;
        this.progressDialog = new UpdateProgressDialog(activity);
    }

    @Override
    public void show() {
        progressDialog.show();
    }

    @Override
    public void updateProgress(long progress, long total) {
        // Integer division truncates, so 5000 of 20480 is shown as 4 of 20.
        progressDialog.setProgress(progress / 1024, total / 1024);
    }

    @Override
    public void onDownloadFinished(final File file) {
        // Lets the user start the installer again from the dialog after the first attempt.
        progressDialog.setOnInstallClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                installApk(file);
            }
        });
        installApk(file);
    }

    @Override
    public void onDownloadFailed() {
        progressDialog.dismiss();
        AppInitializer.showToast(activity, "更新遇到问题，请稍后再试");
    }

    /**
     * Does nothing if the file is null or missing. On API 24 and later, a content Uri from the
     * app's FileProvider authority is used, and read permission is granted to each activity that
     * can handle the view intent. Older versions get a plain file Uri.
     */
    private void installApk(File file) {
        if (file != null && file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= 24) {//如果在Android7.0以上,使用FileProvider获取Uri
                Uri fileUri = FileProvider.getUriForFile(activity, "com.selnono.orangefun.fileprovider", file);
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                List<ResolveInfo> resInfoList = activity.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
