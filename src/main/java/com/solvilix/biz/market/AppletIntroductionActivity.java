/*
 * Base screen for an applet that has no saved status yet. It shows a cover image, then a column of
 * introduction images, and a floating header that fades in once the cover scrolls out of view.
 * Subclasses supply the applet code, the dialog title, the image ids, the cover drawable and the
 * status-saving hook. The trial path fetches prices and buys the first trial-priced entry. The buy
 * path opens PurchaseDialogFragment. Both paths call onPurchaseResult, then routeAndFinish, which
 * starts the screen chosen by AppletNavigator and closes this one.
 */
package com.solvilix.biz.market;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.api.service.AppletService;
import com.solvilix.biz.common.cview.SolvilixScrollView;
import com.solvilix.biz.common.model.AppletPrice;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressWarnings("ConstantConditions")
public abstract class AppletIntroductionActivity extends SnapshotFeedbackActivity implements View.OnClickListener {

    /**
     * Floating header holding the second try and buy buttons. It starts GONE and fully transparent
     * and is shown only by the scroll listener.
     */
    private LinearLayout floatContainer;
    private ImageView coverImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.biz_activity_applet_introduction);
        SolvilixScrollView scrollView = (SolvilixScrollView) findViewById(R.id.applet_introduction_scroll);
        floatContainer = (LinearLayout) findViewById(R.id.applet_top_container_float);
        floatContainer.setVisibility(View.GONE);
        floatContainer.setAlpha(0.0f);
        coverImage = (ImageView) findViewById(R.id.applet_cover);
        ImageView floatCover = (ImageView) findViewById(R.id.img_float_book_cover);
        View tryABtn = findViewById(R.id.btn_try_applet);
        View buyABtn = findViewById(R.id.btn_buy_applet);
        View tryBBtn = findViewById(R.id.btn_try_applet_float);
        View buyBBtn = findViewById(R.id.btn_buy_applet_float);
        tryABtn.setOnClickListener(this);
        buyABtn.setOnClickListener(this);
        tryBBtn.setOnClickListener(this);
        buyBBtn.setOnClickListener(this);
        // The listener compares the scroll offset t with the cover's bottom edge. Below that edge
        // the header stays hidden. Past it, opacity grows linearly over 500 pixels of scroll.
        scrollView.setOnScrollChangedListener(new SolvilixScrollView.OnScrollChangedListener() {
            // Set once opacity has been clamped to 1, so further scrolling doesn't call setAlpha
            // again. It is reset whenever alpha falls back into the 0..1 range.
            boolean scrolledFull = false;

            @Override
            public void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt) {
                if (t >= coverImage.getBottom()) {
                    floatContainer.setVisibility(View.VISIBLE);
                    // 渐入速度可调
                    final float alpha = (t - coverImage.getBottom()) / 500f;
                    if (alpha <= 1.0f) {
                        floatContainer.setAlpha(alpha);
                        scrolledFull = false;
                    } else {
                        if (!scrolledFull) {
                            floatContainer.setAlpha(1.0f);
                            scrolledFull = true;
                        }
                    }
                } else {
                    // The guard avoids resetting visibility and alpha on every scroll event while
                    // the header is already hidden.
                    if (floatContainer.getVisibility() != View.GONE) {
                        floatContainer.setVisibility(View.GONE);
                        floatContainer.setAlpha(0.0f);
                    }
                }
            }
        });

        LinearLayout container = (LinearLayout) findViewById(R.id.container_introduction);
        // showTip returns drawable resource ids. Each one gets its own CENTER_INSIDE ImageView,
        // appended in array order, and Glide loads it without animation.
        int[] resIds = showTip();
        for (int id : resIds) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(this).load(id).dontAnimate().into(imageView);
            container.addView(imageView);
        }
        // One cover drawable fills both the main cover and the floating header's cover.
        Drawable cover = showDisableDialog();
        coverImage.setImageDrawable(cover);
        floatCover.setImageDrawable(cover);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The top buttons and the floating buttons share one handler, so both copies do the same
        // thing.
        if (id == R.id.btn_try_applet || id == R.id.btn_try_applet_float) {
            // 申请试用
            requestTrial();
        } else if (id == R.id.btn_buy_applet || id == R.id.btn_buy_applet_float) {
            showPurchaseDialog();
        }
    }

    private void showPurchaseDialog() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Any earlier fragment tagged "dialog" is removed in the same transaction, so only one
        // purchase dialog exists at a time. The back stack entry lets Back close the dialog.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        // The applet code goes to the dialog for price lookup and purchase. The dismissTip text
        // becomes the dialog title.
        PurchaseDialogFragment dialog = PurchaseDialogFragment.newInstance(showBottomTip(), dismissTip());
        dialog.setListener(new PurchaseDialogFragment.PurchaseConfirmListener() {
            @Override
            public void onConfirm() {
                // Status 2 marks a purchase. It is saved before routing, because AppletNavigator
                // reads the stored state to pick the next screen.
                onPurchaseResult(2);
                routeAndFinish();
            }
        });
        dialog.show(transaction, "dialog");
    }

    /**
     * Shows loading, fetches this applet's prices, and starts a trial with the first price flagged
     * isTrial. If no price is a trial, nothing further happens.
     */
    private void requestTrial() {
        showLoading();
        // Network work runs on the io scheduler with results delivered on the main thread. The
        // subscription ends when the activity is destroyed, so callbacks don't reach a dead
        // screen.
        AppletService.getInstance(this).getAppletPrices(showBottomTip())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<AppletPrice>>() {
                    @Override
                    public void onSuccess(List<AppletPrice> appletPrices) {
                        handlePrices(appletPrices);
                    }

                    public void handlePrices(List<AppletPrice> appletPrices) {
                        for (AppletPrice appletPrice : appletPrices) {
                            if (appletPrice.isTrial) {
                                startTrial(appletPrice.id);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // Errors go to handleException first. A toast with the error message is
                        // shown only when that call returns false.
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }

    /**
     * Buys the trial-priced entry by its id. On success it dismisses loading, toasts, saves status
     * 1 and routes onward.
     */
    private void startTrial(long id) {
        AppletService.getInstance(this).buyApplet(showBottomTip(), id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        handleTrialSuccess(jsonElement);
                    }

                    public void handleTrialSuccess(JsonElement jsonElement) {
                        dismissLoading();
                        toast("试用成功");
                        // 试用成功
                        onPurchaseResult(1);
                        routeAndFinish();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }

    /**
     * AppletNavigator picks the screen from the saved state for this code. With a nonzero status
     * that is the purchase screen, and finish removes this screen from the task.
     */
    private void routeAndFinish() {
        AppletNavigator.startApplet(this, showBottomTip());
        finish();
    }

    /**
     * Called after a trial (status 1) or a purchase (status 2) succeeds.
     */
    protected abstract void onPurchaseResult(int status);

    /**
     * Returns the applet code used for price lookups, purchases and navigation, such as "roots".
     */
    protected abstract String showBottomTip();

    /**
     * Returns the text shown as the purchase dialog title.
     */
    protected abstract String dismissTip();

    /**
     * Returns the introduction image resource ids, shown top to bottom.
     */
    protected abstract int[] showTip();

    /**
     * Returns the cover drawable used in both cover image views.
     */
    protected abstract Drawable showDisableDialog();

}
