package com.solvilix.biz.common;

import android.support.v7.widget.Toolbar;

import com.solvilix.base.http.exception.RespException;

/**
 * A screen with the shared toolbar, loading dialog, toasts and error handling.
 */
public class BizActivity extends SnapshotFeedbackActivity {

    public Toolbar getToolbar() {
        return initToolbar();
    }

    public void showToast(String msg) {
        toast(msg);
    }

    public void showToast(int resId) {
        toastResId(resId);
    }

    public void showProgressDialog() {
        // The dialog itself: a screen's showLoading() may cover its page instead (the reader's).
        showLoading(null);
    }

    public void showProgressDialog(String msg) {
        showLoading(msg);
    }

    public void dismissProgressDialog() {
        dismissLoading();
    }

    public boolean handleCommonException(RespException e) {
        return handleException(e);
    }
}
