/*
 * Stateless static helpers for Android apps covering connectivity, hashing, soft-keyboard control,
 * and turning bitmaps, drawables, image files and content URIs into bitmaps or byte arrays. Image
 * loading decodes bounds first to choose a sample size and only then decodes pixels, and byte
 * output goes through JPEG compression. compressImageFile hands its decoded bitmap to
 * compressBitmapToSize, and drawableToBitmap delegates to drawableToBitmapSized. The URI and
 * compression helpers close their streams through IoUtils.closeQuietly.
 */
package com.solvilix.biz.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class GeneralUtils {

    /**
     * Returns true while the active network is connected or connecting; a missing connectivity
     * service or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                return info.isConnectedOrConnecting();
            }
        }
        return false;
    }

    /**
     * Hashes the string's bytes in the platform default charset and renders the 16-byte digest as
     * 32 lowercase hex characters, high nibble first, so byte 0xA3 becomes "a3". Returns null only
     * when MD5 is unavailable; a null text throws.
     */
    public static String md5(String text) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(text.getBytes());
            byte[] buffer = messageDigest.digest();
            final int size = buffer.length;
            // Each byte becomes two hex characters, so the capacity is the digest length doubled.
            StringBuilder hex = new StringBuilder(size << 1);
            for (int i = 0; i < size; ++i) {
                // The byte is promoted to int and masked to 0..240 before the shift, so negative
                // bytes never sign-extend into the result.
                hex.append(Character.forDigit((buffer[i] & 0xF0) >> 4, 16));
                hex.append(Character.forDigit(buffer[i] & 0x0F, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Join List of id
     *
     * @param ids
     * @return format 11,22,33,44
     */
    @Deprecated
    public static String joinIds(List<Long> ids) {
        // Appends each id with a trailing comma, then cuts at the last comma, so [11, 22] gives
        // "11,22"; a null or empty list yields an empty string.
        String interval = ",";
        String ids_str = "";
        if (ids != null) {
            StringBuffer sb = new StringBuffer();
            for (long id : ids) {
                sb.append(id + interval);
            }
            if (sb != null) {
                int index = sb.lastIndexOf(interval);
                if (index != -1) {
                    ids_str = sb.substring(0, index);
                }
            }
        }
        return ids_str;
    }

    @Deprecated
    public static void hideKeyboard(Context context, View focusedView) {
        // Hides the keyboard tied to the window of the given view, using its window token.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    @Deprecated
    public static void toggleKeyboardAfterLayout(final Context context, final View view) {
        // Defers the toggle until the next layout pass; the listener removes itself first so it
        // runs only once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        InputMethodManager mImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Flips keyboard visibility, passing HIDE_IMPLICIT_ONLY as the hide flag.
                        mImm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                });
    }

    public static void showKeyboard(View view) {
        // On API 10 and below, a view that already has focus is cleared first, so the following
        // requestFocus acquires it again.
        if (android.os.Build.VERSION.SDK_INT <= 10 && view.hasFocus()) {
            view.clearFocus();
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    //hide keyboard
    public static void hideKeyboardView(View view) {
        // Same as hideKeyboard but takes the context from the view itself.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Crops the top-left square whose side is the shorter dimension (300x500 gives rows and
     * columns 0-299), draws it into an RGB_565 bitmap, which has no alpha channel, and encodes it
     * as JPEG at quality 100. With recycle true, the source bitmap is recycled after drawing, so
     * the caller must not use it afterwards.
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap, boolean recycle) {
        int x, y;
        if (bitmap.getHeight() > bitmap.getWidth()) {
            x = bitmap.getWidth();
            y = bitmap.getWidth();
        } else {
            x = bitmap.getHeight();
            y = bitmap.getHeight();
        }
        Bitmap finalImage = Bitmap.createBitmap(x, y, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(finalImage);
        canvas.drawBitmap(bitmap, new Rect(0, 0, x, y), new Rect(0, 0, x, y), null);

        // Recycling comes after drawBitmap because the pixels have already been copied into
        // finalImage by then.
        if (recycle) {
            bitmap.recycle();
            bitmap = null;
        }
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        finalImage.compress(Bitmap.CompressFormat.JPEG, 100, boas);
        finalImage.recycle();
        finalImage = null;
        byte[] bytes = boas.toByteArray();
        try {
            boas.close();
            boas = null;
        } catch (Exception e) {

            x = bitmap.getHeight();
            y = bitmap.getHeight();
        }
        return bytes;
    }

    /**
     * 让v开启软件硬解码，由于Android在3.0以下不支持硬件加速，因此3.0以下的无需setLayerType
     *
     * @param v 要开启软件硬解码的view
     */
    @SuppressLint("NewApi")
    public static void setSoftwareLayer(View v) {
        // Only API levels above 11 with a non-null view are changed; a software layer makes the
        // view render without hardware acceleration.
        int version = Build.VERSION.SDK_INT;
        if (version > 11 && v != null) {
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public static Bitmap drawableToBitmap(final Drawable drawable) {
        // Passing -1 for both sizes tells drawableToBitmapSized to use the drawable's intrinsic
        // size.
        return drawableToBitmapSized(drawable, -1, -1);
    }

    public static Bitmap drawableToBitmapSized(final Drawable drawable,
                                               final int sizeX, final int sizeY) {
        // The intrinsic size is used only when both sizes are -1; otherwise both given values are
        // used as they are.
        final int width = (sizeX == -1 && sizeY == -1) ? drawable
                .getIntrinsicWidth() : sizeX;
        final int height = (sizeX == -1 && sizeY == -1) ? drawable
                .getIntrinsicHeight() : sizeY;
        // Non-opaque drawables get ARGB_8888 to keep transparency; opaque ones use the smaller
        // RGB_565.
        Bitmap mBitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(mBitmap);
        // setBounds stretches the drawable over the whole bitmap before it draws.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return mBitmap;
    }

    /**
     * The first decode reads only dimensions. The sample size is the width divided by 630,
     * truncated, with a floor of 1, so a 2000-px-wide image gives 3 and a 500-px one gives 1. An
     * undecodable file gives a null bitmap, and therefore null bytes.
     */
    public static byte[] compressImageFile(String path, int maxSize) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, newOpts);

        // calculate the inSample size
        float w = newOpts.outWidth;
        float size = 630f;
        int be = (int) (w / size);
        if (be <= 0) be = 1;
        // A fresh Options object leaves inJustDecodeBounds false, so the second decode returns
        // pixels.
        newOpts = new BitmapFactory.Options();
        newOpts.inSampleSize = be;

        // decode bitmap with inSampleSize set.
        Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);

        return compressBitmapToSize(bitmap, maxSize);
    }

    /**
     * Starts at JPEG quality 100 and lowers it by 10 while the output exceeds maxSize kilobytes.
     * Kilobytes use integer division, so 1023 bytes counts as 0. It stops at quality 10 even if
     * the output is still too large; a null bitmap gives null.
     */
    public static byte[] compressBitmapToSize(Bitmap bitmap, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] byteArray = null;
        if (bitmap != null) {
            int options = 100;
            int min = 10;

            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

            while (baos.toByteArray().length / 1024 > maxSize && options > min) {
                options -= 10;
                // reset discards the previous attempt, so only the latest encoding is measured and
                // returned.
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
            byteArray = baos.toByteArray();
        }
        IoUtils.closeQuietly(baos);

        return byteArray;
    }

    /**
     * Opens the URI twice, once for bounds and once for pixels. The sample size doubles while
     * halving keeps both dimensions at least 100: 1600x1200 halves to 800x600, 400x300 and
     * 200x150, then stops because 75 < 100, giving scale 8.
     */
    public static Bitmap decodeUriToBitmap(Context context, Uri uri) {
        Bitmap bitmap = null;
        if (context == null || uri == null) return bitmap;
        InputStream inputStream = null;
        try {
            //decode the file
            inputStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            // The bounds pass consumes the stream, so it is closed here and reopened for the real
            // decode.
            IoUtils.closeQuietly(inputStream);

            //calculate sample size
            int resolution = 100;
            int tempWidth = options.outWidth, tempHeight = options.outHeight;
            int scale = 1;
            while (true) {
                if (tempWidth / 2 < resolution || tempHeight / 2 < resolution) {
                    break;
                }
                tempWidth /= 2;
                tempHeight /= 2;
                scale *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;

            //decode bitmap
            inputStream = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        return bitmap;
    }

    /**
     * Copies the whole stream into memory in 1 KB chunks. With delete true, it treats the URI's
     * path as a local file path and deletes that file if it exists. Returns null for null
     * arguments or on an I/O error.
     */
    public static byte[] readUriBytes(Context context, Uri uri, boolean delete) {
        byte[] bytes = null;
        if (context == null || uri == null) return bytes;

        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            byte[] reads = new byte[1024];
            int read;
            while ((read = inputStream.read(reads)) != -1) {
                byteArrayOutputStream.write(reads, 0, read);
            }

            if (delete) {
                File file = new File(uri.getPath());
                if (file.exists()) {
                    file.delete();
                }
            }
            bytes = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        return bytes;
    }
}
