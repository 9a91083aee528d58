package com.solvilix.biz.common.downloader;

import android.os.Handler;
import android.os.Looper;

import org.apache.commons.lang.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Fetches files to disk. Each item is tried at each of its addresses in turn, each address up to
 * `tries` times; an address that does not start with http is joined to baseUrl. A file is written
 * to a temporary name and renamed when complete, so a half-written file is never taken for a
 * downloaded one. The observables do their work when subscribed, on the subscribing thread.
 */
public class ItemDownloader {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Downloads one item, telling the listener (may be null) when it starts, finishes or stops;
     * emits the item in a one-element list.
     */
    public static Observable<List<DownloadItem>> download(final DownloadItem item, final DownloadListener listener,
                                                          final String baseUrl, final int tries) {
        return Observable.create(new Observable.OnSubscribe<List<DownloadItem>>() {
            @Override
            public void call(Subscriber<? super List<DownloadItem>> subscriber) {
                if (listener != null) {
                    listener.onStart(item, "正在下载音频");
                }
                try {
                    fetch(item, baseUrl, tries);
                } catch (IOException e) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                    subscriber.onError(e);
                    return;
                }
                if (listener != null) {
                    listener.onFinish(item);
                }
                subscriber.onNext(Collections.singletonList(item));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Downloads every item the source emits, one after another, then tells the listener (may be
     * null) on the main thread and emits the items.
     */
    public static Observable<List<DownloadItem>> downloadList(Observable<List<DownloadItem>> source,
                                                              final ListDownloadListener listener,
                                                              final String baseUrl, final int tries) {
        return source.map(new Func1<List<DownloadItem>, List<DownloadItem>>() {
            @Override
            public List<DownloadItem> call(List<DownloadItem> items) {
                List<DownloadItem> done = new ArrayList<DownloadItem>();
                for (DownloadItem item : items) {
                    try {
                        fetch(item, baseUrl, tries);
                    } catch (IOException e) {
                        throw new RuntimeException("音频下载失败，请重试", e);
                    }
                    done.add(item);
                }
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish();
                        }
                    });
                }
                return done;
            }
        });
    }

    private static void fetch(DownloadItem item, String baseUrl, int tries) throws IOException {
        IOException last = new IOException("no address for " + item.getPath());
        for (String url : item.getUrls()) {
            String address = url.startsWith("http") ? url : StringUtils.defaultString(baseUrl) + url;
            for (int i = 0; i < Math.max(1, tries); i++) {
                try {
                    save(address, new File(item.getPath()));
                    return;
                } catch (IOException e) {
                    last = e;
                }
            }
        }
        throw last;
    }

    private static void save(String url, File target) throws IOException {
        Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            File part = new File(target.getPath() + ".part");
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            if (!part.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
        } finally {
            response.close();
        }
    }
}
