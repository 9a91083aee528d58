/*
 * Starts Glide loads of URLs or Uris into ImageViews, or into a callback for a bare bitmap. A
 * shared guard first turns away a missing context, view or url and a finishing or destroyed
 * activity. Loads through asBitmap show the picture at once, and those with crossFade fade it in.
 * The nested BitmapTransformations reshape or recolour the decoded bitmap and reach Glide through
 * loadRoundedImage or loadImageWithTransform.
 */
package com.solvilix.biz.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * Glide helpers for loading network images into ImageViews. A null context, a finished activity
 * or an empty url loads nothing.
 */
public class ImageLoader {

    /**
     * Receives a bitmap loaded by loadBitmapSized; null when the load failed.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Loads url as a width x height bitmap and hands it to callback (null on failure or an empty
     * url).
     */
    public static void loadBitmapSized(Context context, String url, int width, int height,
            final BitmapCallback callback) {
        // Repeats canLoad's checks except the view check, since the bitmap goes to a callback;
        // isDestroyed is only asked on API 17 and up, where it exists.
        if (context == null || TextUtils.isEmpty(url)
                || (context instanceof Activity && (((Activity) context).isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && ((Activity) context).isDestroyed())))) {
            // The caller is still answered, with null, when no load starts.
            callback.onBitmapReady(null);
            return;
        }
        // SimpleTarget with width and height makes Glide decode the picture at that size instead
        // of at a view's size.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap resource,
                            com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        callback.onBitmapReady(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                        // A failed load reaches the callback as null, the same as a load that
                        // never started.
                        callback.onBitmapReady(null);
                    }
                });
    }

    /**
     * Told when loadImageWithCallback has finished (the image is shown, or the load failed).
     */
    public interface Callback {
        void onDone();
    }

    /**
     * Loads url into imageView, then calls callback (also when the load fails or there is no url).
     */
    public static void loadImageWithCallback(Context context, final ImageView imageView, String url,
            final Callback callback) {
        // The callback still runs when there is no load, so code waiting on onDone is not left
        // waiting.
        if (!canLoad(context, imageView, url)) {
            callback.onDone();
            return;
        }
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Bitmap resource,
                            com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        // The super call puts the bitmap into the view, and onDone comes after it,
                        // so the picture is already set when the callback runs.
                        super.onResourceReady(resource, glideAnimation);
                        callback.onDone();
                    }

                    @Override
                    public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                        // super shows Glide's error drawable, if one is set, before onDone runs.
                        super.onLoadFailed(e, errorDrawable);
                        callback.onDone();
                    }
                });
    }

    /**
     * Loads url as a bitmap, shown at once without the cross-fade (book covers, pictures).
     */
    public static void loadBitmap(Context context, ImageView imageView, String url) {
        if (!canLoad(context, imageView, url)) return;
        // Decoding as a bitmap shows the picture without the fade that loadImage asks for.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(imageView);
    }

    /**
     * Loads url with Glide's default cross-fade (avatars, icons).
     */
    public static void loadImage(Context context, ImageView imageView, String url) {
        if (!canLoad(context, imageView, url)) return;
        Glide.with(context)
                .load(url)
                .crossFade()
                .into(imageView);
    }

    /**
     * Loads a local picture (content or file Uri) with the default cross-fade.
     */
    public static void loadUriImage(Context context, ImageView imageView, android.net.Uri uri) {
        // The Uri's text goes through canLoad only for its emptiness and lifecycle checks; Glide
        // is given the Uri itself.
        if (uri == null || !canLoad(context, imageView, uri.toString())) return;
        Glide.with(context)
                .load(uri)
                .crossFade()
                .into(imageView);
    }

    /**
     * Loads url center-cropped to the view, with its corners rounded by radius pixels.
     */
    public static void loadRoundedImage(Context context, ImageView imageView, String url,
                                        float radius) {
        if (!canLoad(context, imageView, url)) return;
        // Transformations run in the order given: CenterCrop first fills the view's size, then the
        // corners are rounded on that cropped bitmap, so the rounding falls on the edges that are
        // shown.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .transform(new CenterCrop(context), new RoundedCornersTransformation(context, radius))
                .into(imageView);
    }

    /**
     * Loads url as a bitmap through the given transformation (e.g. GrayscaleTransformation for
     * badges not yet won). crossFade fades the picture in; false shows it at once.
     */
    public static void loadImageWithTransform(Context context, ImageView imageView, String url,
                                              BitmapTransformation transformation,
                                              boolean crossFade) {
        if (!canLoad(context, imageView, url)) return;
        // With crossFade the load stays a drawable request so it can fade in; otherwise it is
        // decoded as a bitmap and set at once. Both paths apply the same transformation.
        if (crossFade) {
            Glide.with(context)
                    .load(url)
                    .transform(transformation)
                    .crossFade()
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .transform(transformation)
                    .into(imageView);
        }
    }

    /**
     * Shared guard for the view loads. Glide.with refuses a destroyed activity, so such activities
     * are turned away here; isDestroyed is only called on API 17 and up because older platforms
     * lack it.
     */
    private static boolean canLoad(Context context, ImageView imageView, String url) {
        if (context == null || imageView == null || TextUtils.isEmpty(url)) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) return false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rounds the corners of the loaded bitmap by a radius in pixels.
     */
    public static class RoundedCornersTransformation extends BitmapTransformation {

        /**
         * Radius in bitmap pixels, used for both the x and the y corner radius.
         */
        private final float radius;

        public RoundedCornersTransformation(Context context, float radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            // A pooled bitmap of the same size is reused when the pool has one; otherwise a new
            // one is made. The result keeps the input's size and ignores outWidth and outHeight.
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The shader paints the source bitmap into whatever shape is drawn; CLAMP would only
            // matter outside the bitmap, which the rect never reaches.
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // Only the area inside the rounded rect is painted, so the corner regions get no
            // source pixels.
            canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide includes this id in its cache key, so the radius is part of it and images
            // rounded at different radii are cached apart.
            return "ImageLoader.RoundedCornersTransformation(radius=" + radius + ")";
        }
    }

    /**
     * Crops the loaded bitmap to the circle inside its centred square (a group's logo).
     */
    public static class CircleCropTransformation extends BitmapTransformation {

        public CircleCropTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The shorter side sets the square; for example, 400x300 gives a size of 300.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            android.graphics.Matrix shift = new android.graphics.Matrix();
            // Shifts the source so its centre lands on the square's centre: for 400x300 the
            // translate is (-50, 0), which cuts 50 pixels off each side.
            shift.setTranslate(-(toTransform.getWidth() - size) / 2f, -(toTransform.getHeight() - size) / 2f);
            shader.setLocalMatrix(shift);
            paint.setShader(shader);
            // A circle of radius size/2 centred in the square, for example radius 150 at
            // (150,150), paints only the disc; the rest gets no source pixels.
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            return result;
        }

        @Override
        public String getId() {
            // No parameter shapes the output, so one fixed id serves every instance in Glide's
            // cache key.
            return "ImageLoader.CircleCropTransformation";
        }
    }

    /**
     * Draws the loaded bitmap in shades of gray (saturation 0 through a ColorMatrix).
     */
    public static class GrayscaleTransformation extends BitmapTransformation {

        public GrayscaleTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns each pixel into a gray of its weighted brightness and keeps its
            // alpha.
            matrix.setSaturation(0);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            // The source is drawn at its own size at the origin, so the result matches it pixel
            // for pixel apart from colour.
            canvas.drawBitmap(toTransform, 0, 0, paint);
            return result;
        }

        @Override
        public String getId() {
            return "ImageLoader.GrayscaleTransformation";
        }
    }
}
