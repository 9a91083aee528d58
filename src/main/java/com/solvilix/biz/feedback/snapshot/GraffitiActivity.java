/*
 * Shows a screenshot file for drawing over and turns the result into an image attached to new
 * feedback. The file at the path extra is loaded into the drawing view with Glide, retrying a few
 * times before showing a failure state whose retry starts over. While the user draws, the toolbar
 * and bottom bar slide out and slide back when drawing stops. Next copies the view's drawing
 * cache, writes it as a PNG on an IO thread, then opens the new feedback screen with the file's
 * Uri and the from extra and closes this one.
 */
package com.solvilix.biz.feedback.snapshot;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.solvilix.R;
import com.solvilix.biz.common.BizActivity;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.feedback.NewFeedbackActivity;
import com.solvilix.biz.feedback.snapshot.cview.GraffitiView;
import com.solvilix.biz.group.ui.SlideAnimator;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GraffitiActivity extends BizActivity
        implements View.OnClickListener {

    private GraffitiView canvas;
    private View nextButton;
    private View clearButton;
    private View bottomBar;
    private IndicatorWrapper indicator;
    private String from;
    private String path;

    /**
     * Last drawing state reported by the canvas; it makes the bars animate only when that state
     * actually changes.
     */
    private boolean chromeHidden;

    /**
     * Built lazily on first use and reused after that. showChrome builds and starts hideAnimator,
     * which slides the bars back to their rest position, and hideChrome builds and starts
     * showAnimator, which slides them off screen.
     */
    private AnimatorSet hideAnimator;
    private AnimatorSet showAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_graffiti);

        Intent intent = getIntent();
        from = intent.getStringExtra(KEY_FROM);
        path = intent.getStringExtra(KEY_PATH);

        nextButton = findViewById(R.id.biz_graffiti_next);
        clearButton = findViewById(R.id.biz_graffiti_clear);
        bottomBar = findViewById(R.id.biz_graffiti_bottom);
        canvas = (GraffitiView) findViewById(R.id.biz_graffiti_canvas);
        indicator = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);

        nextButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadScreenshot();
            }
        });

        canvas.setCallback(new GraffitiView.StrokeListener() {
            @Override
            public void onDrawingChanged(boolean drawing) {
                // Repeated reports with the same drawing value are ignored, so an animation is not
                // restarted halfway through.
                if (chromeHidden != drawing) {
                    chromeHidden = drawing;
                    if (chromeHidden) {
                        hideChrome();
                    } else {
                        showChrome();
                    }
                }
            }
        });

        // The first load starts as soon as the views and listeners are set; the same call serves
        // as the failure retry and resets the attempt count to 0.
        loadScreenshot();
    }

    // Shows the loading indicator and starts loading the screenshot
    private void loadScreenshot() {
        indicator.showLoading();
        loadImage(0);
    }

    // Retries with a growing delay and reports failure once attempt 3 fails
    private void loadImage(final int attempt) {
        // The lastModified signature makes Glide treat a rewritten file at the same path as a new
        // image instead of serving a cached one.
        File target = new File(path);
        Glide.with(this).load(target)
                .signature(new StringSignature(String.valueOf(target.lastModified())))
                .into(new GlideDrawableImageViewTarget(canvas) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        indicator.hideLoading();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // Attempts count from 0, so there are four loads in total; the fourth
                        // failure, attempt 3, shows the failure state.
                        if (attempt >= 3) {
                            indicator.showFailure();
                            return;
                        }
                        // The wait is attempt times 250 ms: 0 ms after the first failure, 250 ms
                        // after the second and 500 ms after the third. The timer is bound to
                        // DESTROY so no retry runs after the activity is gone.
                        Observable.timer(attempt * 250, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(GraffitiActivity.this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        loadImage(attempt + 1);
                                    }
                                });
                    }
                });
    }

    @Override
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_base);
    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            canvas.clear();
        } else if (v == nextButton) {
            saveDrawing();
        }
    }

    // Saves the drawing as an image and moves on to the feedback page
    private void saveDrawing() {
        showLoading("正在保存图片...");
        // The drawing cache holds the view's current rendering, including the screenshot and the
        // strokes.
        canvas.setDrawingCacheEnabled(true);
        Bitmap cache = canvas.getDrawingCache();
        // A null cache leaves snapshot null; compress then throws inside the try, which routes it
        // to onError and the failure toast.
        final Bitmap snapshot = cache == null ? null : Bitmap.createBitmap(cache);
        canvas.setDrawingCacheEnabled(false);
        Observable.create(new Observable.OnSubscribe<Uri>() {
            @Override
            public void call(Subscriber<? super Uri> subscriber) {
                try {
                    // Always writes to the same file name in the app's external files directory,
                    // replacing the previous drawing.
                    File root = getExternalFilesDir("graffiti_image");
                    File target = new File(root, "graffiti");
                    FileOutputStream out = new FileOutputStream(target);

                    // The PNG is taken from the view's drawing cache, so it holds whatever the
                    // canvas currently draws. The cache is copied on the UI thread and switched
                    // off again before writing.
                    try {
                        snapshot.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    } finally {
                        out.close();
                    }

                    // Emits the Uri only after the stream is closed, so the next screen gets a
                    // fully written file.
                    subscriber.onNext(Uri.fromFile(target));
                    subscriber.onCompleted();

                } catch (Exception e) {
                    subscriber.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Uri>() {
                    @Override
                    public void call(Uri uri) {
                        // Passes the from value through unchanged and closes this screen, so going
                        // back does not return to the drawing.
                        Intent intent = NewFeedbackActivity.createIntent(GraffitiActivity.this, uri, from);
                        startActivity(intent);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the screen stays open with the drawing intact, so the user
                        // can press next again.
                        dismissLoading();
                        toast("保存图片失败");
                    }
                });
    }

    // Slides the toolbar and the bottom bar back into view
    private void showChrome() {
        if (hideAnimator == null) {
            // The slide distance is the bar's measured height read when the animator is first
            // built; building lazily means the views have been laid out by then.
            ObjectAnimator hideTop = SlideAnimator.animateTranslationY(getToolbar(), -getToolbar().getMeasuredHeight(), 0, 250, null);
            ObjectAnimator hideBottom = SlideAnimator.animateTranslationY(bottomBar, bottomBar.getMeasuredHeight(), 0, 250, null);
            hideAnimator = new AnimatorSet();
            hideAnimator.play(hideTop).with(hideBottom);
        }

        // A running slide-out is cancelled first, so the two animators do not both drive
        // translationY at once.
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }

        // Starts from the off-screen offset and ends at 0, putting both bars back in place
        // together over 250 ms.
        hideAnimator.start();
    }

    // Slides the toolbar and the bottom bar out of view while drawing
    private void hideChrome() {
        if (showAnimator == null) {
            // The toolbar moves up by its own height and the bottom bar moves down by its own
            // height, taking both fully off screen.
            ObjectAnimator showTop = SlideAnimator.animateTranslationY(getToolbar(), 0, -getToolbar().getMeasuredHeight(), 250, null);
            ObjectAnimator showBottom = SlideAnimator.animateTranslationY(bottomBar, 0, bottomBar.getMeasuredHeight(), 250, null);
            showAnimator = new AnimatorSet();
            showAnimator.play(showTop).with(showBottom);
        }

        // A running slide-back is cancelled first, for the same reason as in showChrome.
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }

        showAnimator.start();
    }

    @Override
    protected boolean isFeedbackEnabled() {
        return false;
    }

    /**
     * Extra keys shared by createIntent and onCreate; they must match, or the extras read back as
     * null.
     */
    final static String KEY_FROM = "from";

    final static String KEY_PATH = "path";

    /**
     * The path must point to a readable image file; the from value is only carried through to the
     * new feedback screen.
     */
    public static Intent createIntent(Context context, String from, String path) {
        Intent intent = new Intent(context, GraffitiActivity.class);
        intent.putExtra(KEY_FROM, from);
        intent.putExtra(KEY_PATH, path);
        return intent;
    }
}
