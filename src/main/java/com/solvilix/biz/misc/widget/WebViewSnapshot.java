/*
 * Loads a page into a WebView that is added on top of an activity's window, then captures the
 * rendered page as an image file. A call to show must come first, because it builds the WebView,
 * sets its client and user agent, and stores the activity and tag that later steps read. loadUrl
 * and the WebViewClient callbacks report progress through the optional listener. takeSnapshot
 * measures the page on the main thread, draws it into a bitmap, writes a PNG and compresses it on
 * an IO thread, then hands the resulting file back on the main thread.
 */
package com.solvilix.biz.misc.widget;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvilix.R;
import com.solvilix.base.http.cookiestore.CookieSyncManager;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.cview.webview.SnapshotWebView;
import com.solvilix.biz.common.util.FileUtils;
import com.solvilix.biz.common.util.IoUtils;
import com.solvilix.biz.common.util.SnapshotDir;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

import com.trello.rxlifecycle.android.ActivityEvent;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WebViewSnapshot {

    /**
     * Callbacks are made on the main thread: load and URL events come from loadUrl and the
     * WebViewClient, and the saved or failed result comes from the end of takeSnapshot.
     */
    public interface SnapshotListener {
        void onLoadStart();
        void onUrlChanged(String url);
        void onSnapshotSaved(File pngFile);
        void onSnapshotFailed();
    }

    private SnapshotWebView webView;
    private SnapshotListener listener;
    private SnapshotFeedbackActivity activity;
    private String tag;
    /**
     * When true, the snapshot uses the page's content width instead of the view's measured width.
     */
    private boolean fullWidth = false;

    public void show(SnapshotFeedbackActivity activity, String tag){
        show(activity, tag, false);
    }

    public void show(SnapshotFeedbackActivity activity, String tag, boolean fullWidth){
        this.tag = tag;
        this.activity = activity;
        this.fullWidth = fullWidth;
        // The view is inflated with no parent so that it can be attached directly to the window's
        // decor view below.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.biz_layout_snapshot_webview, null);
        webView = (SnapshotWebView) rootView.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // buildUserAgent reads webView and activity, so it must run after both are assigned above.
        webView.getSettings().setUserAgentString(buildUserAgent());
        webView.setDrawingCacheEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (listener!=null){
                    listener.onUrlChanged("load_js_page_finished");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following the link itself, so the listener
                // decides what a clicked URL does.
                if (listener!=null){
                    listener.onUrlChanged(url);
                }
                return true;
            }
        });

        // Adding the view to the decor view lays it out above the activity content, which gives it
        // the measured width that takeSnapshot reads.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(rootView);
        CookieSyncManager.syncCookieToWebview(activity);
    }

    /**
     * Requires show to have run first; otherwise webView is still null.
     */
    public void loadUrl(String url){
        if (listener!=null){
            listener.onLoadStart();
        }
        webView.loadUrl(url);
    }

    public void takeSnapshot(){
        Observable.create(new Observable.OnSubscribe<Size>() {
            @Override
            public void call(Subscriber<? super Size> subscriber) {
                // The call with tag is made first, so it finishes before the new file is written.
                FileUtils.deleteDirectoryContents(tag);
                //get size
                int height = (int) (webView.getScale() * webView.getContentHeight());
                int width;
                if (fullWidth){
                    width = webView.getContentWidth();
                } else {
                    width = webView.getMeasuredWidth();
                }
                subscriber.onNext(new Size(width, height));
                subscriber.onCompleted();
            }
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Size, Bitmap>() {
                    @Override
                    public Bitmap call(Size size) {
                        // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 3000 page needs about 13
                        // MB.
                        Bitmap.Config config = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, config);
                        Canvas canvas = new Canvas(bitmap);
                        webView.draw(canvas);
                        return bitmap;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Bitmap, Observable<File>>() {
                    @Override
                    public Observable<File> call(Bitmap bitmap) {
                        // A write failure throws, so the chain ends in onError instead of
                        // compressing a missing or partial file.
                        String savePath = saveBitmapToFile(bitmap);
                        File file = new File(savePath);
                        return ImageCompressor.with(activity)
                                .setQuality(3)
                                .load(file)
                                .compress();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<File>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<File>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener!=null){
                            listener.onSnapshotFailed();
                        }
                    }

                    @Override
                    public void onNext(File file) {
                        notifySaved(file);
                    }

                    private void notifySaved(File file) {
                        if (file!=null && listener!=null){
                            listener.onSnapshotSaved(file);
                        }
                    }
                });
    }

    /**
     * The file is named by the current time in milliseconds, with no extension. IO errors are
     * printed and rethrown as a RuntimeException.
     */
    private String saveBitmapToFile(Bitmap bitmap){
        String name = (System.currentTimeMillis() + "");
        File file = new File(SnapshotDir.getDir(), name);
        // A file left over with the same millisecond name is replaced.
        if (file.exists()){
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect; a false return is turned
            // into an IOException so that it takes the same error path.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                throw new IOException("bitmap compress failed");
            }
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // The stream is closed on success and on failure alike.
            IoUtils.closeQuietly(fos);
        }
        return file.getAbsolutePath();
    }

    private String buildUserAgent(){
        String rawUserAgent = webView.getSettings().getUserAgentString();
        // Each placeholder is replaced in turn; with package name "com.x" and versionCode 42 the
        // result is "SamplePackageName/com.x SampleAppVersion/42 " followed by the WebView's
        // default agent.
        String template = "SamplePackageName/{packageName} SampleAppVersion/{version} {rawUserAgent}";
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            template = StringUtils.replace(template, "{packageName}", packageInfo.packageName);

            try {
                template = StringUtils.replace(template, "{version}", packageInfo.versionCode + "");
                template = StringUtils.replace(template, "{rawUserAgent}", rawUserAgent);
            } catch (Exception e) {
                // keep the partly filled template
            }
            return template;
        } catch (Exception e) {
            // If the package info cannot be read, the unchanged default agent is used.
            return rawUserAgent;
        }
    }

    public void setListener(SnapshotListener listener) {
        this.listener = listener;
    }

    /**
     * Carries the measured width and height from the measuring step to the drawing step.
     */
    private class Size {
        public int width;
        public int height;

        public Size(int width, int height){
            this.width = width;
            this.height = height;
        }
    }

}
