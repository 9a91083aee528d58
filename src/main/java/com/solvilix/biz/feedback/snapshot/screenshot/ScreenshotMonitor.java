/*
 * Watches the external images store for newly added screenshots and hands each one's file path to
 * a listener on the main thread. The constructor registers a content observer on the images URI
 * and its descendants. Each change under that URI is queried for its newest row, whose path and
 * add time are tested against name keywords and a 10-second window. Matches are posted through
 * RxJava to the main thread, where the listener set at that moment receives them.
 */
package com.solvilix.biz.feedback.snapshot.screenshot;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ScreenshotMonitor {

    private static final String screenshotUriPrefix = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();

    private static final String[] projection = new String[]{
            MediaStore.Images.ImageColumns.DISPLAY_NAME, // 文件名称
            MediaStore.Images.ImageColumns.DATA, // 文件路径
            MediaStore.Images.ImageColumns.DATE_ADDED // 添加时间
    };

    private ScreenshotListener listener;

    public ScreenshotMonitor(Context context) {

        final ContentResolver resolver = context.getContentResolver();

        // With a null handler, onChange is called on the thread that delivers the notification
        // rather than through a Handler, which is why notifyListener switches to the main thread.
        ContentObserver contentObserver = new ContentObserver(null) {

            @Override
            public void onChange(boolean selfChange, Uri uri) {

                if (uri.toString().startsWith(screenshotUriPrefix)) {

                    Cursor cursor = null;
                    try {

                        // Sorting by DATE_ADDED descending makes moveToFirst land on the newest
                        // row the URI matches, and only that row is checked. Any query or column
                        // error is printed and dropped, and the cursor is closed in finally.
                        cursor = resolver.query(uri, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");

                        if (cursor != null && cursor.moveToFirst()) {

                            String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));

                            if (isNewScreenshot(imagePath, dateAdded)) {
                                notifyListener(imagePath);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (cursor != null) {
                                cursor.close();
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    super.onChange(selfChange, uri);
                } else {
                    super.onChange(selfChange, uri);
                }
            }
        };

        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    private boolean isNewScreenshot(String imagePath, long dateAdded) {

        // DATE_ADDED is stored in seconds, so the clock is converted to match.
        long nowInSeconds = System.currentTimeMillis() / 1000;

        return isScreenshotPath(imagePath) && isWithinWindow(nowInSeconds, dateAdded);
    }

    private void notifyListener(final String path) {
        Observable.just(path)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        // The listener is read on the main thread at delivery time, so whichever
                        // listener is set by then decides who is told, if anyone.
                        if (listener != null) {
                            listener.onScreenshot(path);
                        }
                    }
                });
    }

    public void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }

    private static boolean isScreenshotPath(String path) {
        // Case is folded only for the English keyword; the two Chinese keywords are matched as
        // they are. A null path throws here and is caught by the caller's catch.
        return path.toLowerCase().contains("screenshot")
                || path.contains("截屏")
                || path.contains("截图");
    }

    /**
     * For example, now 1000 with added 995 gives 5 and passes, while added 985 gives 15 and fails.
     * A date slightly in the future gives a negative difference and also passes.
     */
    private static boolean isWithinWindow(long nowInSeconds, long dateAdded) {
        // notify window 10s
        return (nowInSeconds - dateAdded) <= 10;
    }

    public interface ScreenshotListener {
        void onScreenshot(String imagePath);
    }
}
