package com.solvilix.biz.common.cview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solvilix.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps the content views declared inside it in XML and switches between four states: the
 * content, a loading indicator, a failure view (a tap on it shows loading again and calls the
 * FailureListener to retry) and an empty view. The state views are inflated on first use and laid
 * over the content, which is made invisible meanwhile and gets its own visibilities back when
 * shown again.
 */
public class IndicatorWrapper extends FrameLayout {

    /**
     * Called when the user taps the failure view, to load again.
     */
    public interface FailureListener {
        void onHandleFailure();
    }

    /**
     * The older name of FailureListener.
     */
    public interface OnHandleFailureListener extends FailureListener {
    }

    private static final int STATE_CONTENT = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_FAILURE = 2;
    private static final int STATE_EMPTY = 3;

    private View loadingView;
    private View failureView;
    private View emptyView;
    private FailureListener failureListener;
    private int state = STATE_CONTENT;
    /** Content visibilities saved when the content was hidden. */
    private final Map<View, Integer> contentVisibility = new HashMap<>();

    public IndicatorWrapper(Context context) {
        super(context);
    }

    public IndicatorWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnHandleFailureListener(FailureListener listener) {
        this.failureListener = listener;
    }

    // ---- loading ----

    public void showIndicator() {
        setState(STATE_LOADING);
    }

    public void showLoading() {
        showIndicator();
    }

    public void showLoadingView() {
        showIndicator();
    }

    public void showLoadingIndicator() {
        showIndicator();
    }

    public void show() {
        showIndicator();
    }

    // ---- content ----

    public void hideIndicator() {
        setState(STATE_CONTENT);
    }

    public void showContent() {
        hideIndicator();
    }

    public void showContentView() {
        hideIndicator();
    }

    public void hide() {
        hideIndicator();
    }

    /**
     * Back to the content, dropping a failure or empty view left from an earlier load.
     */
    public void reset() {
        setState(STATE_CONTENT);
    }

    /**
     * Shows the content if the loading indicator is up; a failure or empty view stays.
     */
    public void hideLoading() {
        if (state == STATE_LOADING) {
            setState(STATE_CONTENT);
        }
    }

    // ---- failure ----

    public void showFailureIndicator() {
        setState(STATE_FAILURE);
    }

    public void showFailure() {
        showFailureIndicator();
    }

    public void showFailureView() {
        showFailureIndicator();
    }

    public void showError() {
        showFailureIndicator();
    }

    // ---- empty ----

    public void showEmptyIndicator() {
        setState(STATE_EMPTY);
    }

    private void setState(int newState) {
        if (newState == STATE_CONTENT) {
            restoreContent();
        } else {
            hideContent();
        }
        if (newState == STATE_LOADING) {
            ensureLoadingView().setVisibility(VISIBLE);
        } else if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        if (newState == STATE_FAILURE) {
            ensureFailureView().setVisibility(VISIBLE);
        } else if (failureView != null) {
            failureView.setVisibility(GONE);
        }
        if (newState == STATE_EMPTY) {
            ensureEmptyView().setVisibility(VISIBLE);
        } else if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
        state = newState;
    }

    private boolean isIndicatorView(View child) {
        return child == loadingView || child == failureView || child == emptyView;
    }

    private void hideContent() {
        if (state != STATE_CONTENT) return;
        contentVisibility.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isIndicatorView(child)) continue;
            contentVisibility.put(child, child.getVisibility());
            if (child.getVisibility() == VISIBLE) {
                child.setVisibility(INVISIBLE);
            }
        }
    }

    private void restoreContent() {
        if (state == STATE_CONTENT) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isIndicatorView(child)) continue;
            Integer visibility = contentVisibility.get(child);
            child.setVisibility(visibility != null ? visibility : VISIBLE);
        }
        contentVisibility.clear();
    }

    private View ensureLoadingView() {
        if (loadingView == null) {
            loadingView = inflateIndicator(R.layout.biz_indicator_loading);
        }
        return loadingView;
    }

    private View ensureFailureView() {
        if (failureView == null) {
            failureView = inflateIndicator(R.layout.biz_indicator_failure);
            failureView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (failureListener != null) {
                        showIndicator();
                        failureListener.onHandleFailure();
                    }
                }
            });
        }
        return failureView;
    }

    private View ensureEmptyView() {
        if (emptyView == null) {
            emptyView = inflateIndicator(R.layout.biz_indicator_empty);
        }
        return emptyView;
    }

    private View inflateIndicator(int layoutId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }
}
