/*
 * Base activity that offers screenshot feedback and a path back home when it is the root of its
 * task. While it is resumed and feedback is enabled, it listens to ScreenshotNotifier. A
 * screenshot stores the given URL, builds a bottom tip with go-to-graffiti and close buttons, and
 * shows it in a popup that dismisses itself after five seconds. Closing the tip while the
 * first-screenshot flag is set asks whether to turn feedback off. onStop unregisters the listener
 * and drops the popup, dialog and tip view, so they are rebuilt on the next screenshot.
 */
package com.solvilix.biz.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solvilix.R;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.android.BaseActivity;
import com.solvilix.biz.feedback.snapshot.GraffitiActivity;
import com.solvilix.biz.feedback.snapshot.ScreenshotNotifier;
import com.solvilix.biz.feedback.snapshot.ScreenshotPrefs;

import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SnapshotFeedbackActivity extends BaseActivity implements ScreenshotNotifier.Listener {

    /**
     * The tip view and popup are created lazily, once per stop cycle, and showTip relies on
     * showBottomTip having set the view.
     */
    private View bottomTipView;
    private PopupWindow tipPopup;
    /**
     * URL of the latest screenshot, read when the graffiti button is tapped.
     */
    private String feedbackText;

    private AlertDialog closeDialog;

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override public void onBackPressed() {
        // When this is the last activity of its task, the app's home screen is launched first; the
        // activity finishes in both cases.
        if (isTaskRoot()) {
            home();
        }

        finish();
    }

    @Override
    public void home() {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction("com.solvilix.backhome");
            intent.setData(Uri.parse("solvilix://" + this.getPackageName()));
            startActivity(intent);
            Log.d("", "task root, go home by intent");
        } catch (Exception ignore) {
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // The setting is read on every resume, so turning feedback off takes effect at the next
        // resume; onStop removes the listener without checking the setting.
        if (isFeedbackEnabled()) {
            ScreenshotNotifier.getInstance(getApplicationContext()).addListener(SnapshotFeedbackActivity.this);
        }
    }

    @Override protected void onStop() {
        ScreenshotNotifier.getInstance(getApplicationContext()).removeListener(this);
        if (tipPopup != null) {
            tipPopup.dismiss();
            tipPopup = null;
        }
        if (closeDialog != null) {
            closeDialog.dismiss();
            closeDialog = null;
        }
        // Clearing the view together with the popup keeps the two paired, since the popup is built
        // around this view.
        bottomTipView = null;
        super.onStop();
    }

    protected boolean isFeedbackEnabled() {
        return ScreenshotPrefs.getInstance(getApplicationContext()).isFeedbackEnabled();
    }

    @Override
    public void onScreenshot(String publicUrl) {

        // The setting is checked again here because it may have been turned off after
        // registration, for example from the disable dialog.
        if (isFeedbackEnabled()) {
            feedbackText = publicUrl;
            showBottomTip();
            showTip();
        }
    }

    private void showBottomTip() {
        if (bottomTipView == null) {
            // view
            bottomTipView = getLayoutInflater().inflate(R.layout.biz_layout_feedback_bottom_tip, null);
            // click
            bottomTipView.findViewById(R.id.go_to_graffiti_feedback)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            dismissTip();
                            Intent intent = GraffitiActivity.createIntent(
                                    SnapshotFeedbackActivity.this,
                                    getActivityName(),
                                    feedbackText
                            );
                            startActivity(intent);
                        }
                    });
            bottomTipView.findViewById(R.id.close_feedback_bottom_tip).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dismissTip();
                    // The disable prompt is offered only while the first-screenshot flag is set.
                    if (ScreenshotPrefs.getInstance(SnapshotFeedbackActivity.this).isFirstScreenShot()) {
                        showDisableDialog();
                    }
                }
            });
        }
    }

    private void dismissTip() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    private void showTip() {
        if (tipPopup == null) {
            // The popup is focusable and outside-touchable, so a tap outside can close it. The
            // empty BitmapDrawable gives it a background, which older platforms need before
            // outside touches dismiss a popup.
            tipPopup = new PopupWindow(bottomTipView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            tipPopup.setTouchable(true);
            tipPopup.setOutsideTouchable(true);
            tipPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        }

        if (isFinishing()) {
            return;
        }
        // show only while the content view is attached to a window
        View hookView = findViewById(android.R.id.content);
        if (hookView != null && hookView.getWindowToken() != null) {
            tipPopup.showAtLocation(hookView, Gravity.BOTTOM, 0, 0);
            // The timer is bound to DESTROY, so a destroyed activity gets no dismiss call, and
            // dismissTip already tolerates a popup that is gone or hidden.
            Observable.timer(5L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long timeout) {
                            dismissTip();
                        }
                    });
        }
    }

    private void showDisableDialog() {
        // The flag is marked as soon as the prompt opens, whichever button is pressed later.
        ScreenshotPrefs.getInstance(this).markFirstScreenShotDone();
        if (closeDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("需要停用截屏反馈？");
            builder.setMessage("以后可在“设置-其他设置”中开启");
            // Not cancelable, so the user must choose one of the two buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "停用",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ScreenshotPrefs.getInstance(AppContextHolder.get()).setFeedbackEnabled(false);
                            dialog.dismiss();
                        }
                    }
            );
            builder.setNegativeButton(
                    "取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            closeDialog = builder.create();
        }
        closeDialog.show();
    }

    /**
     * Canonical class name of the running subclass, sent to the graffiti screen; subclasses may
     * override it.
     */
    protected String getActivityName() {
        return this.getClass().getCanonicalName();
    }
}
