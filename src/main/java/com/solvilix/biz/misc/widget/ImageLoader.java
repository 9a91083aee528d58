/*
 * Loads bitmaps from uris into ImageViews in the background, with an in-memory LRU cache keyed by
 * uri path. load returns a cached bitmap or queues a LoadBitmapTask on a four-thread pool. That
 * task decodes off the main thread and posts a DisplayBitmapTask through the handler. viewUrls
 * records the latest path each view wants, and the display step shows and caches a bitmap only
 * while that path still matches, so rebinding a view through load or bind drops stale results.
 */
package com.solvilix.biz.misc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.solvilix.biz.common.util.GeneralUtils;
import com.solvilix.community.helper.ImageTaskStack;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

    private LruCache<String, Bitmap> memoryCache;
    private ThreadPoolExecutor executor;
    private Map<ImageView, String> viewUrls = Collections.synchronizedMap(
            new WeakHashMap<ImageView, String>());
    private Handler handler;
    private Context context;

    public ImageLoader(Context context) {
        // Sizes are counted in kilobytes: a 64 MB heap limit gives 65536 KB, so the cache holds up
        // to 16384 KB. sizeOf uses the same unit, so a bitmap with 4000 row bytes and 1000 rows
        // counts as 3906.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 4;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
        executor = new ThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS, new ImageTaskStack());
        // The handler binds to the looper of the constructing thread, so the loader must be built
        // on the main thread for display tasks to touch views.
        handler = new Handler();
        this.context = context;
    }

    /**
     * A non-null result is a cache hit that the caller must set on the view itself; on null, the
     * view is filled later by the background path.
     */
    public Bitmap load(Uri uri, ImageView view) {
        Bitmap bitmap = memoryCache.get(uri.getPath());
        viewUrls.put(view, uri.getPath());
        if (bitmap == null) {
            LoadBitmapTask task = new LoadBitmapTask(context, uri, view);
            executor.submit(task);
        }
        return bitmap;
    }

    public void bind(String url, ImageView view) {
        viewUrls.put(view, url);
    }

    public void cancelAll() {
        if (executor != null) {
            // shutdownNow drops queued tasks, and any later load is rejected by the executor with
            // a RejectedExecutionException.
            executor.shutdownNow();
        }
    }

    private class LoadBitmapTask implements Runnable {

        private Uri uri;
        private WeakReference<Context> contextRef;
        private WeakReference<ImageView> viewRef;

        public LoadBitmapTask(Context context, Uri uri, ImageView view) {
            this.uri = uri;
            this.contextRef = new WeakReference<Context>(context);
            this.viewRef = new WeakReference<ImageView>(view);
        }

        @Override
        public void run() {
            // The weak references let a queued task outlive its view without keeping the view or
            // the context alive, and a collected reference ends the task.
            if (contextRef == null || contextRef.get() == null ||
                    viewRef == null || viewRef.get() == null) {
                return;
            }
            Bitmap bitmap = GeneralUtils.decodeUriToBitmap(contextRef.get(), uri);
            if (bitmap != null) {
                handler.post(new DisplayBitmapTask(bitmap, viewRef.get(), uri));
            }
        }
    }

    private class DisplayBitmapTask implements Runnable {

        private Bitmap bitmap;
        private ImageView view;
        private Uri uri;

        public DisplayBitmapTask(Bitmap bitmap, ImageView view, Uri uri) {
            this.bitmap = bitmap;
            this.view = view;
            this.uri = uri;
        }

        @Override
        public void run() {
            if (bitmap == null || view == null) {
                return;
            }
            // Only show the bitmap if the view has not been rebound to another uri meanwhile
            String url = viewUrls.get(view);
            if (uri.getPath().equals(url)) {
                // The cache is filled only here, on the main thread, so a bitmap decoded for a
                // view that was rebound is discarded rather than cached.
                memoryCache.put(url, bitmap);
                view.setImageBitmap(bitmap);
            }
        }
    }
}
