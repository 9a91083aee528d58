/*
 * Implements MvpView's display side for one activity: loading states go to an IndicatorWrapper
 * found lazily, and toasts and a reused LoadingDialog go to the activity, while child views are
 * found by type. The presenter hands over its listener with setListener and its retry callback
 * with setRetryListener. A tap on the indicator's failure state calls that retry callback. The
 * display calls do nothing when the indicator, dialog or activity is missing, and the toast and
 * dialog calls also do nothing while the activity is finishing.
 */
package com.solvilix.biz.common.mvp;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.solvilix.base.presenter.PresenterView;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.cview.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the MvpView implementations (despite its name, the view side): it keeps the activity,
 * the listener the presenter set (getView) and the child views, and shows the loading states in
 * the IndicatorWrapper whose id getIndicatorLayoutId gives, looked up in the activity when first
 * needed.
 */
public abstract class BasePresenter<L extends PresenterView> implements MvpView<L> {

    private final Activity activity;

    private L view;

    private final List<MvpView> childViews = new ArrayList<>();

    /**
     * Read each time the failure indicator is tapped, so a listener set after the indicator was
     * found still takes effect.
     */
    private RetryListener retryListener;

    /**
     * Cached after the first successful lookup; it stays null while the layout has no matching
     * view, so the lookup repeats on later calls.
     */
    private IndicatorWrapper indicator;

    /**
     * Made on the first showProgressDialog and then reused for later shows.
     */
    private LoadingDialog loadingDialog;

    public BasePresenter(Activity activity) {
        this.activity = activity;
    }

    protected Activity getActivity() {
        return activity;
    }

    /**
     * The listener the presenter set, or null before setListener.
     */
    protected L getView() {
        return view;
    }

    @Override
    public void setListener(L listener) {
        this.view = listener;
    }

    protected void registerView(MvpView childView) {
        childViews.add(childView);
    }

    @Override
    public <V> V getChildView(Class<V> klass) {
        // The first match in registration order wins, so of two registered views of one type only
        // the earlier is returned.
        for (MvpView childView : childViews) {
            if (klass.isInstance(childView)) {
                return klass.cast(childView);
            }
        }
        return null;
    }

    @Override
    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * The id of the IndicatorWrapper showing this view's loading states; 0 for none.
     */
    protected int getIndicatorLayoutId() {
        return 0;
    }

    private IndicatorWrapper getIndicator() {
        // The lookup only runs when a subclass overrides getIndicatorLayoutId with a nonzero id; a
        // found view that isn't an IndicatorWrapper is ignored and leaves the cache empty.
        if (indicator == null && getIndicatorLayoutId() != 0 && activity != null) {
            View v = activity.findViewById(getIndicatorLayoutId());
            if (v instanceof IndicatorWrapper) {
                indicator = (IndicatorWrapper) v;
                indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
                    @Override
                    public void onHandleFailure() {
                        if (retryListener != null) {
                            retryListener.onRetry();
                        }
                    }
                });
            }
        }
        return indicator;
    }

    @Override
    public void showLoading() {
        IndicatorWrapper wrapper = getIndicator();
        if (wrapper != null) {
            wrapper.showIndicator();
        }
    }

    @Override
    public void showLoadingSuccess() {
        IndicatorWrapper wrapper = getIndicator();
        if (wrapper != null) {
            wrapper.hideIndicator();
        }
    }

    @Override
    public void showLoadingFailure() {
        IndicatorWrapper wrapper = getIndicator();
        if (wrapper != null) {
            wrapper.showFailureIndicator();
        }
    }

    @Override
    public void showToast(String message) {
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showProgressDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        // The isShowing check makes a dismiss without an earlier show, or a second dismiss, do
        // nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
