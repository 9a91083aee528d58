/*
 * Gives Activity-backed MVP views shared loading, error, progress, toast and alert behaviour. The
 * constructor looks up an optional IndicatorWrapper by the id a subclass returns from
 * getIndicatorId; the loading, content and error calls and the failure listener act on it and do
 * nothing when it is absent. A LoadingDialog is created lazily for progress messages and dropped
 * on dismiss.
 */
package com.solvilix.biz.common.mvp3;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.solvilix.base.mvp3.BaseMvpView;
import com.solvilix.base.mvp3.ViewModel;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.cview.LoadingDialog;

import org.apache.commons.lang.StringUtils;

/**
 * be careful: view always hold an Activity
 */

public abstract class SBMvpView<E extends ViewModel> extends BaseMvpView<E> implements SBMvpViewContract<E> {

    private IndicatorWrapper indicatorWrapper;
    private LoadingDialog progressDialog;

    /**
     * getIndicatorId runs inside this constructor, before subclass fields are initialised, so
     * overrides should return a constant rather than read their own fields.
     */
    public SBMvpView(Activity activity) {
        super(activity);
        initIndicator();
    }

    private void initIndicator() {
        int id = getIndicatorId();
        // -1 means no indicator; if the view is not found, indicatorWrapper stays null and every
        // indicator call is skipped.
        if (id != -1) {
            indicatorWrapper = (IndicatorWrapper) getActivity().findViewById(id);
            // Starts in the content state until loading or error is requested.
            if (indicatorWrapper != null) indicatorWrapper.showContent();
        }
    }


    /**
     * return -1 to indicate no indicator for subclass
     */
    protected int getIndicatorId() {
        return -1;
    }

    @Override
    public void setOnHandleFailureListener(final FailureHandler handler) {
        // Without an indicator the handler is never registered.
        if (indicatorWrapper != null) {
            // Adapts the contract's FailureHandler to the indicator's own listener type.
            indicatorWrapper.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
                @Override
                public void onHandleFailure() {
                    handler.onHandleFailure();
                }
            });
        }
    }

    @Override
    public void showLoading() {
        if (indicatorWrapper != null) indicatorWrapper.showLoading();
    }

    @Override
    public void showContent() {
        if (indicatorWrapper != null) indicatorWrapper.showContent();
    }

    @Override
    public void showError() {
        if (indicatorWrapper != null) indicatorWrapper.showError();
    }

    @Override
    public void dismissProgress() {
        // Nulling the field after dismiss makes the next progress call build a fresh dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void showProgress() {
        // Passes a null message.
        showProgressMessage(null);
    }

    @Override
    public void showProgressMessage(String msg) {
        // Reuses an existing dialog, so repeated calls only change its message.
        if (progressDialog == null) progressDialog = new LoadingDialog(getActivity());
        progressDialog.setMessage(msg);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showAlertDialog(String message) {
        // Skips the dialog when the activity is finishing or the message is null, empty or
        // whitespace.
        if (getActivity().isFinishing() || StringUtils.isBlank(message)) return;

        // The null listener on the button means a tap just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("确认", null)
                .show();

    }
}
