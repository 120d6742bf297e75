/*
 * Callbacks for an APK download: show it, report progress against a total, finish with the
 * downloaded file, or fail.
 */
package com.selnono.orangefun.engine.update;

import java.io.File;

public interface ApkDownloadCallback {
    void show();

    void updateProgress(long progress, long total);

    void onDownloadFinished(File file);

    void onDownloadFailed();
}
