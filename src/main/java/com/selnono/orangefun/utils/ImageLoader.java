/*
 * Fetches an image over HTTP and shows it, optionally with rounded corners, in an ImageView. The
 * download and decoding run on the io scheduler through ScheduleTransformer. The result is applied
 * on the main thread only if the view still wants that URL, and failures are only logged.
 */
package com.selnono.orangefun.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.selnono.orangefun.util.AppLog;
import com.selnono.orangefun.util.DensityUtils;
import com.selnono.orangefun.util.rx.ScheduleTransformer;

import java.io.IOException;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads an image from its URL into an ImageView.
 */
public final class ImageLoader {
    /**
     * One client is shared by every load, so all downloads use the same connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private ImageLoader() {
    }

    public static void load(Context context, String url, ImageView imageView) {
        // A radius of 0 gives square corners through the same rounded-drawable path.
        loadWithCorner(context, url, imageView, 0);
    }

    public static void loadWithCorner(final Context context, final String url, final ImageView imageView, final int radiusDp) {
        // Null or empty inputs return without touching the view, so its current image stays.
        if (context == null || imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The view may be reused for another URL before this one arrives.
        imageView.setTag(url);
        // fromCallable runs fetch only when subscribed, on the io thread. Any IOException it
        // throws reaches the error handler below instead of crashing.
        Observable.fromCallable(() -> fetch(url))
                .compose(new ScheduleTransformer<>())
                .subscribe(bitmap -> {
                    // A stale result is dropped. For example, if "a" then "b" were requested for a
                    // recycled row and "a" arrives last, the tag is "b" and "a" is not shown.
                    if (!url.equals(imageView.getTag())) {
                        return;
                    }
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                    // The radius is given in dp and converted here, so the corner looks the same
                    // on every screen density.
                    drawable.setCornerRadius(DensityUtils.dp2px(context, radiusDp));
                    imageView.setImageDrawable(drawable);
                }, e -> AppLog.log("Image " + url + " not loaded: " + e));
    }

    private static Bitmap fetch(String url) throws IOException {
        // The try-with-resources block closes the response, and with it the body stream, on both
        // success and failure.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            byte[] bytes = response.body().bytes();
            // decodeByteArray returns null for bytes it cannot decode. That case becomes an
            // IOException, so the subscriber never gets a null bitmap.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                throw new IOException("Not an image");
            }
            return bitmap;
        }
    }
}
