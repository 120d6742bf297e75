/*
 * Shows an upgrade prompt built from an UpgradeInfo passed in the Intent. If the update flag is
 * "0", accepting posts the download URL on the event bus and closes the screen. Any other flag
 * downloads the APK in the foreground through an ApkUpdateDialogPresenter, which shows progress,
 * completion and failure. Cancel dismisses the dialog and finishes the screen.
 */
package com.selnono.orangefun.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.selnono.orangefun.dialog.UpgradeDialog;
import com.selnono.orangefun.engine.update.ApkDownloadCallback;
import com.selnono.orangefun.engine.update.ApkUpdateDialogPresenter;
import com.selnono.orangefun.model.domain.UpgradeInfo;
import com.selnono.orangefun.model.event.UpdateBackgroundEvent;
import com.selnono.orangefun.net.download.DownloadProgressListener;
import com.selnono.orangefun.net.download.DownloadTask;
import com.selnono.orangefun.net.observer.DownloadObserver;
import com.selnono.orangefun.util.DensityUtils;
import com.selnono.orangefun.util.EventBusHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

public class UpgradeActivity extends BaseActivity {
    private static final String EXTRA_UPGRADE_INFO = "UPGRADE";
    private ApkDownloadCallback downloader;

    /**
     * The UpgradeInfo travels as a Parcelable extra under the key UPGRADE, which onCreate reads
     * back.
     */
    public static Intent createIntent(Context context, UpgradeInfo upgradeInfo) {
        Intent intent = new Intent(context, UpgradeActivity.class);
        intent.putExtra(EXTRA_UPGRADE_INFO, upgradeInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(false);

        // The extra is required: showUpgradeDialog reads its fields directly, so an Intent built
        // without createIntent fails there with a NullPointerException.
        UpgradeInfo upgradeInfo = getIntent().getParcelableExtra(EXTRA_UPGRADE_INFO);
        showUpgradeDialog(upgradeInfo);
    }

    private void showUpgradeDialog(UpgradeInfo upgradeInfo) {
        // The dialog's boolean is true only when flagUpdate is "1". The click handler treats only
        // "0" as a background update; every other value, including "1" and null, downloads here.
        UpgradeDialog upgradeDialog = new UpgradeDialog(this, upgradeInfo.memoApp, "1".equals(upgradeInfo.flagUpdate));
        upgradeDialog.setListeners(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                if ("0".equals(upgradeInfo.flagUpdate)) {
                    EventBusHelper.post(new UpdateBackgroundEvent(upgradeInfo.urlApp));
                    upgradeDialog.dismiss();
                    finish();
                } else {
                    // The presenter is created before downloadApk because the progress listener
                    // and the completion and failure paths in that method all call it.
                    downloader = new ApkUpdateDialogPresenter(UpgradeActivity.this);
                    downloader.show();
                    downloadApk(upgradeInfo.urlApp);
                }
            }
        }, new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                upgradeDialog.dismiss();
                finish();
            }
        });
        upgradeDialog.show();
    }

    private void downloadApk(String url) {
        DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
            @Override
            public void onProgress(final long bytesRead, final long contentLength, boolean done) {
                // Progress callbacks are posted to the UI thread before the presenter is updated.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloader.updateProgress(bytesRead, contentLength);
                    }
                });
            }
        };

        final File apkFile = new File(getExternalCacheDir() + File.separator + "update.apk");
        String baseUrl = DensityUtils.getBaseUrl(url);
        // If no base URL can be taken from the download URL, the presenter reports failure and no
        // request is made.
        if (TextUtils.isEmpty(baseUrl)) {
            downloader.onDownloadFailed();
            return;
        }
        DownloadTask downloadTask = new DownloadTask(baseUrl, downloadProgressListener);
        // The download writes to update.apk in the external cache directory, and on completion
        // that same File object is handed to the presenter.
        downloadTask.download(url, apkFile, new DownloadObserver(this) {
            @Override
            public void onComplete() {
                downloader.onDownloadFinished(apkFile);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                downloader.onDownloadFailed();
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(Object o) {
                // Do nothing
            }
        });
    }
}
