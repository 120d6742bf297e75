/*
 * Gets running byte counts; contentLength is -1 when the server gave no length.
 */
package com.selnono.orangefun.net.download;

public interface DownloadProgressListener {
    /**
     * Called on the download thread as bytes arrive.
     */
    void onProgress(long bytesRead, long contentLength, boolean done);
}
