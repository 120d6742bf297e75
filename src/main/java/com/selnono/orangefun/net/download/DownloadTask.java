/*
 * Fetches a URL with a streaming GET and writes the body to a .part file on an IO thread. It then
 * renames that file over the target and delivers the File to the observer on the main thread. Each
 * chunk reports progress with done false, and a final call with done true follows only a
 * successful rename. A short or failed transfer deletes the partial file and reaches the observer
 * as an error.
 */
package com.selnono.orangefun.net.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Downloads a URL into a file, reporting the bytes read as they arrive. The file appears only
 * once it is whole.
 */
public class DownloadTask {
    private static final int BUFFER_SIZE = 8192;

    interface DownloadApi {
        @Streaming
        @GET
        Observable<ResponseBody> download(@Url String url);
    }

    private final DownloadApi api;
    private final DownloadProgressListener listener;

    public DownloadTask(String baseUrl, DownloadProgressListener listener) {
        this.listener = listener;
        // Uses a plain client with no converter, so the body stays a raw ResponseBody; @Streaming
        // keeps it from being buffered whole in memory.
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(DownloadApi.class);
    }

    public void download(String url, final File file, Observer<Object> observer) {
        api.download(url)
                .subscribeOn(Schedulers.io())
                .map(body -> {
                    writeFile(body, file);
                    return (Object) file;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private void writeFile(ResponseBody body, File file) throws IOException {
        // The .part file sits beside the target, in the same directory, so the final step is a
        // plain rename.
        File part = new File(file.getPath() + ".part");
        long total = body.contentLength();
        long read = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                listener.onProgress(read, total, false);
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        // When the length is known, a short read is a failure. For example, 5,000 of 8,192 bytes
        // throws, while an unknown length (-1) accepts any count.
        if (total >= 0 && read != total) {
            part.delete();
            throw new IOException("Download broken off at " + read + " of " + total + " bytes");
        }
        // An existing target is deleted first. If that delete or the rename fails, the .part file
        // is left behind.
        if (file.exists() && !file.delete() || !part.renameTo(file)) {
            throw new IOException("Can't write " + file);
        }
        listener.onProgress(read, total, true);
    }
}
