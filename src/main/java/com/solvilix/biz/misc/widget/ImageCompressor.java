package com.solvilix.biz.misc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.functions.Func0;

/**
 * Shrinks a picture into a JPEG in the app's cache (folder "compressed"): the picture is scaled
 * down by powers of two until it is at most 1280 px wide, and the level (1 lightest, 5 strongest)
 * sets the JPEG quality, 100 - 15 * level. The work runs when the returned Observable is
 * subscribed, on the subscriber's scheduler. compress and asObservable are the same operation, as
 * are setQuality and setLevel.
 */
public class ImageCompressor {

    private static final int MAX_WIDTH = 1280;

    private final Context context;
    private File file;
    private int level = 1;

    private ImageCompressor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor(context);
    }

    public ImageCompressor load(File file) {
        this.file = file;
        return this;
    }

    public ImageCompressor setLevel(int level) {
        this.level = Math.max(1, Math.min(5, level));
        return this;
    }

    public ImageCompressor setQuality(int level) {
        return setLevel(level);
    }

    public Observable<File> compress() {
        return Observable.defer(new Func0<Observable<File>>() {
            @Override
            public Observable<File> call() {
                try {
                    return Observable.just(compressNow());
                } catch (IOException e) {
                    return Observable.error(e);
                }
            }
        });
    }

    public Observable<File> asObservable() {
        return compress();
    }

    private File compressNow() throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + file);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / options.inSampleSize > MAX_WIDTH) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + file);
        }
        File dir = new File(context.getCacheDir(), "compressed");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File out = new File(dir, file.getName() + ".jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100 - 15 * level, fos);
            fos.flush();
        } finally {
            fos.close();
            bitmap.recycle();
        }
        return out;
    }
}
