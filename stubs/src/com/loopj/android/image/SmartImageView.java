package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the android-smart-image-view library's SmartImageView (not served by Maven
 * Central): an ImageView that shows the image at a URL once it is downloaded. A later call
 * replaces an earlier one still loading.
 */
public class SmartImageView extends ImageView {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(4);

    private SmartImageTask currentTask;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, (SmartImageTask.OnCompleteListener) null);
    }

    public void setImageUrl(String url, final SmartImageTask.OnCompleteListener completeListener) {
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
        if (url == null || url.length() == 0) {
            return;
        }
        currentTask = new SmartImageTask(url, new SmartImageTask.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                }
                if (completeListener != null) {
                    completeListener.onComplete();
                }
            }
        });
        POOL.execute(currentTask);
    }
}
