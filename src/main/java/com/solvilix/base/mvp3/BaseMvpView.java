package com.solvilix.base.mvp3;

import android.app.Activity;

/**
 * Base of the views: it holds the activity and what the view reports user actions to (set by the
 * presenter with setModel).
 */
public abstract class BaseMvpView<E extends ViewModel> implements MvpView<E> {

    private final Activity activity;

    private E model;

    public BaseMvpView(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void setModel(E model) {
        this.model = model;
    }

    /**
     * What user actions go to; null until the presenter has set it.
     */
    public E getModel() {
        return model;
    }

    public E getPresenter() {
        return model;
    }
}
