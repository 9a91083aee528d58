package com.solvilix.app;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.solvilix.http.APIClient;
import com.solvilix.http.ModelResponseException;

/**
 * A fragment of the older core: it uses its activity's loopj client, and render(View) draws it
 * once the data it needs is there (isRenderable).
 */
public class BaseFragment<T extends APIClient> extends com.solvilix.base.android.BaseFragment {

    protected T mClient;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mClient = ((BaseActivity<T>) activity).getClient();
    }

    @SuppressWarnings("unchecked")
    @Override
    public BaseActivity<T> getBaseActivity() {
        return (BaseActivity<T>) getActivity();
    }

    public boolean isAttached() {
        return getActivity() != null && isAdded();
    }

    public void showProgressDialog() {
        if (isAttached()) {
            getBaseActivity().showProgressDialog();
        }
    }

    public void showProgressDialog(String msg) {
        if (isAttached()) {
            getBaseActivity().showProgressDialog(msg);
        }
    }

    public void dismissProgressDialog() {
        if (isAttached()) {
            getBaseActivity().dismissProgressDialog();
        }
    }

    public void showToast(String msg) {
        if (isAttached()) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int res) {
        if (isAttached()) {
            Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean handleCommonException(ModelResponseException e) {
        return isAttached() && getBaseActivity().handleCommonException(e);
    }

    protected void d(String msg) {
        logDebug(msg);
    }

    /**
     * Draws the fragment now if it can be drawn; a fragment without that check draws at once.
     */
    protected void render(View v) {
        if (isRenderable()) {
            renderInternal();
        }
    }

    /**
     * Draws again from the host (a panel that is already showing gets new data).
     */
    public void render() {
        render(getView());
    }

    protected boolean isRenderable() {
        return true;
    }

    protected void renderInternal() {
    }
}
