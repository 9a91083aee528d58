/*
 * Base fragment that logs each lifecycle callback under the subclass's class name and forwards
 * loading, toast and error handling to its host BaseActivity. Attaching to any other activity
 * throws, which is what lets getBaseActivity cast without a check. Each forwarding helper first
 * checks that the activity is present and not finishing; if not, it does nothing or returns false.
 */
package com.solvilix.base.android;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.base.http.exception.RespException;

/**
 * fragment的基类,主要是提加载动画等,以及一些提示
 */
public class BaseFragment extends com.trello.rxlifecycle.components.support.RxFragment {

    protected final String tag = getClass().getName();

    @CallSuper
    @Override
    public void onAttach(Activity activity) {
        // Checked before super.onAttach, so a wrong host fails before the fragment is attached.
        if (!(activity instanceof BaseActivity)) {
            throw new ClassCastException(this + " must attach to BaseActivity");
        }
        super.onAttach(activity);
        logDebug("on Attach");
    }

    @CallSuper
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("on onCreate");
    }

    @CallSuper
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logDebug("on onViewCreated");
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logDebug("on onActivityCreated");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        logDebug("on onViewStateRestored");
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logDebug("on onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        logDebug("on onStart");
    }

    @CallSuper
    @Override public void onResume() {
        super.onResume();
        logDebug("on onResume");
    }

    @CallSuper
    @Override public void onPause() {
        super.onPause();
        logDebug("on onPause");
    }

    @CallSuper
    @Override public void onStop() {
        super.onStop();
        logDebug("on onStop");
    }

    @CallSuper
    @Override public void onDestroyView() {
        super.onDestroyView();
        logDebug("on onDestroyView");
    }

    @CallSuper
    @Override public void onDestroy() {
        super.onDestroy();
        logDebug("on onDestroy");
    }

    @CallSuper
    @Override public void onDetach() {
        super.onDetach();
        logDebug("on onDetach");
    }

    /**
     * Searches the fragment's own view first. Before the view exists or after onDestroyView, it
     * falls back to the whole activity, which can return a view outside this fragment. Returns
     * null once the activity is gone or finishing.
     */
    public View findViewById(int id) {
        if (getView() != null) {
            return getView().findViewById(id);
        }
        return isActivityAlive() ? getActivity().findViewById(id) : null;
    }

    public boolean handleException(RespException e) {
        // When the activity is gone or finishing, this returns false and the loading dialog is not
        // dismissed.
        return isActivityAlive() && getBaseActivity().handleException(e);
    }

    public void showLoading() {
        if (isActivityAlive()) {
            getBaseActivity().showLoading();
        }
    }

    public void hideLoading() {
        if (isActivityAlive()) {
            getBaseActivity().dismissLoading();
        }
    }

    public void toast(String msg) {
        if (isActivityAlive()) {
            getBaseActivity().toast(msg);
        }
    }

    /**
     * getActivity is null before attach and after detach; both helpers above rely on this check.
     */
    public boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected void logDebug(String msg) {
        Log.d(tag, msg);
    }
}
