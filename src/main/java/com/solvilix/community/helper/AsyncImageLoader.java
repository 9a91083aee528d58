/*
 * Loads bitmaps for ImageViews off the caller's thread, keeping decoded bitmaps in an in-memory
 * LRU cache keyed by URI path. loadImage returns a cached bitmap at once or submits an ImageTask
 * to a fixed pool of four workers. A decoded bitmap is handed to BitmapDisplayer on the handler's
 * thread. imageViewsMap holds the latest path requested for each view, so a result is shown and
 * cached only if the view still wants that path. closeTasks stops the pool.
 */
package com.solvilix.community.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.solvilix.util.Misc;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoader {
    private LruCache<String, Bitmap> mMemoryCache;

    private ThreadPoolExecutor workerThreadPool;

    /**
     * Holds the latest path per view. Weak keys let views that are no longer referenced drop out.
     * It is synchronized because callers write it and BitmapDisplayer reads it on the handler
     * thread.
     */
    private Map<ImageView, String> imageViewsMap = Collections.synchronizedMap(
            new WeakHashMap<ImageView, String>());

    private Context mContext;

    private Handler fgHandler;


    public AsyncImageLoader(Context mContext) {
        // The limit is in kilobytes to match sizeOf; for example a 64 MB heap gives 65536 KB, and
        // a quarter of that is a 16384 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/4th of the available memory for this memory cache.
        final int cacheSize = (maxMemory) / 4;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };

        // Four fixed threads with no keep-alive time; pending tasks wait in an ImageTaskStack.
        workerThreadPool = new ThreadPoolExecutor(4, 4, 0, TimeUnit.MILLISECONDS,
                new ImageTaskStack());

        // A no-argument Handler is bound to the Looper of the thread that constructs the loader,
        // so BitmapDisplayer runs on that thread.
        fgHandler = new Handler();
        this.mContext = mContext;

    }


    /**
     * The view is tagged with the path before any task starts, so a later call for the same view
     * replaces the tag and an earlier task's result is dropped. Every cache miss submits a new
     * task, even when one for the same path is still pending.
     */
    public Bitmap loadImage(Uri uri, ImageView imageView) {
        Bitmap bmp = mMemoryCache.get(uri.getPath());
       imageViewsMap.put(imageView,uri.getPath());
        if (bmp == null) {
            ImageTask task = new ImageTask(mContext, uri, imageView);
           workerThreadPool.submit(task);
        }

        return bmp;
    }

    /**
     * Retags a view without loading, so any in-flight result for another path no longer matches
     * and is not displayed.
     */
    public void bindImageView(String tag,ImageView imageView) {
        imageViewsMap.put(imageView,tag);
    }

    private class ImageTask implements Runnable {
        private Uri uri;
        private WeakReference<Context> contextRef;
        private WeakReference<ImageView> imageViewRef;


        public ImageTask(Context context, Uri uri, ImageView imageView) {
            this.uri = uri;
            this.contextRef = new WeakReference<Context>(context);
            this.imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        public void run() {
            // Decoding is skipped when the context or view has already been garbage-collected.
            if (contextRef == null || contextRef.get() == null
                    || imageViewRef == null || imageViewRef.get() == null)
                return;

            Bitmap bmp = Misc.getCompressBmpByImageUri(contextRef.get(), uri);
            if (bmp != null) {
                fgHandler.post(new BitmapDisplayer(
                        bmp, imageViewRef.get(), uri));
            }
        }
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones; after this the pool rejects new
     * submissions from loadImage.
     */
    public void closeTasks() {
        if (workerThreadPool != null)
            workerThreadPool.shutdownNow();
    }

    private class BitmapDisplayer implements Runnable {
        private Bitmap bitmap;
        private ImageView imageView;
        private Uri uri;

        public BitmapDisplayer(Bitmap bitmap, ImageView imageView, Uri uri) {
            this.bitmap = bitmap;
            this.imageView = imageView;
            this.uri = uri;
        }

        @Override
        public void run() {
            if (bitmap == null || imageView == null) {
                return;
            }
            String tag = imageViewsMap.get(imageView);
            // A bitmap is cached only here, when it is displayed; if the view has since been
            // retagged, the bitmap is neither shown nor cached.
            if (uri.getPath().equals(tag)) {
                mMemoryCache.put(tag, bitmap);
                imageView.setImageBitmap(bitmap);
            }
        }
    }


}
