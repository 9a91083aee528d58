package com.solvilix.biz.common.mvp;

import com.solvilix.base.http.exception.RespException;
import com.solvilix.base.http.exception.SBRespException;
import com.solvilix.base.presenter.Releasable;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * A presenter over a model (createModel, built with the presenter) and the MvpViews attached to
 * it. The host attaches the views, then calls init (which runs onCreate) and finally destroy
 * (which ends the running requests, runs onDestroy and releases the model).
 */
public abstract class BaseBizPresenter {

    protected final String tag = getClass().getSimpleName();

    private final List<MvpView> views = new ArrayList<>();

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private final Releasable model;

    public BaseBizPresenter() {
        model = createModel();
    }

    protected abstract Releasable createModel();

    protected abstract void onCreate();

    protected void onDestroy() {
    }

    public void attachView(MvpView view) {
        views.add(view);
    }

    public final void init() {
        onCreate();
    }

    public final void destroy() {
        subscriptions.clear();
        onDestroy();
        views.clear();
        if (model != null) {
            model.release();
        }
    }

    protected final Releasable getModel() {
        return model;
    }

    /**
     * The attached view that is an instance of the given type, or null.
     */
    protected final <V> V getView(Class<V> klass) {
        for (MvpView view : views) {
            if (klass.isInstance(view)) {
                return klass.cast(view);
            }
        }
        return null;
    }

    protected final void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /**
     * The server answered and refused (a status code other than 0), as opposed to the request
     * failing on the way (network, HTTP).
     */
    protected boolean isDataError(RespException e) {
        return e instanceof SBRespException;
    }
}
