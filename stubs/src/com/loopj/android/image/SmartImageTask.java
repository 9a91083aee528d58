/*
 * Any failure hands back a null bitmap, and cancel only stops delivery, which is checked on the
 * main thread, not the download already under way.
 */
package com.loopj.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the android-smart-image-view library (not served by Maven Central): downloads one
 * image URL off the main thread and hands the bitmap back on the main thread.
 */
public class SmartImageTask implements Runnable {

    public interface OnCompleteListener {
        void onComplete();
    }

    interface Callback {
        void onLoaded(Bitmap bitmap);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final Callback callback;
    private volatile boolean cancelled;

    SmartImageTask(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            bitmap = null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        final Bitmap result = bitmap;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    callback.onLoaded(result);
                }
            }
        });
    }
}
