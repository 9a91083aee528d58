package com.solvilix.biz.common.util;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.api.service.MediaService;
import com.solvilix.biz.common.model.AliYunOSS;
import com.solvilix.biz.common.model.MediaToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The pictures picked for the next upload, shared by the picker and the screen that uploads them.
 */
public class ImageUploader {

    private static final List<Uri> uris = new ArrayList<>();

    /** The upload code the media token is asked for. */
    private static final String MEDIA_CODE = "feedback";

    /** Told on the main thread how an upload of the picked pictures ended. */
    public interface UploadCallback {

        /** The uploaded pictures' URLs, in the order they were picked. */
        void onUploaded(List<String> imgUrls);

        void onUploadFailed();
    }

    public static synchronized void clear() {
        uris.clear();
    }

    public static synchronized boolean contains(Uri uri) {
        return uris.contains(uri);
    }

    public static synchronized List<Uri> getUris() {
        return new ArrayList<>(uris);
    }

    public static synchronized boolean isEmpty() {
        return uris.isEmpty();
    }

    public static synchronized void add(Uri uri) {
        if (!uris.contains(uri)) {
            uris.add(uri);
        }
    }

    public static synchronized int size() {
        return uris.size();
    }

    /** Empties the picks after they were sent. */
    public static void reset() {
        clear();
    }

    /** Empties the picks when the screen that holds them goes away for good. */
    public static void clearAll() {
        clear();
    }

    /**
     * Uploads each picked picture with a media token from the server (one token a file) and hands
     * the URLs the store answers to the callback; any failure ends in onUploadFailed.
     */
    public static void upload(final UploadCallback callback) {
        final Context context = AppContextHolder.getContext();
        Observable.from(getUris())
                .concatMap(new Func1<Uri, Observable<String>>() {
                    @Override
                    public Observable<String> call(final Uri uri) {
                        final File file = copyToCache(context, uri);
                        return MediaService.getInstance(context)
                                .fetchMediaToken(MEDIA_CODE, "0", PathUtils.getExtension(file.getName()))
                                .doOnError(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        file.delete();
                                    }
                                })
                                .map(new Func1<MediaToken, String>() {
                                    @Override
                                    public String call(MediaToken token) {
                                        return uploadFile(context, token, file);
                                    }
                                });
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> urls) {
                        callback.onUploaded(urls);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        callback.onUploadFailed();
                    }
                });
    }

    private static String uploadFile(Context context, MediaToken token, File file) {
        try {
            String body = OssUploader.upload(context, token, file.getAbsolutePath())
                    .getServerCallbackReturnBody();
            AliYunOSS result = new Gson().fromJson(body, AliYunOSS.class);
            if (result == null || result.data == null) {
                throw new IllegalStateException("no url in " + body);
            }
            return result.data.url;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            file.delete();
        }
    }

    /** The picture's bytes in a cache file, whatever kind of Uri the picker gave. */
    private static File copyToCache(Context context, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            String ext = PathUtils.getExtension(String.valueOf(uri.getLastPathSegment()));
            File file = File.createTempFile("upload", "." + (ext == null || ext.isEmpty() ? "jpg" : ext),
                    context.getCacheDir());
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }
}
