package com.solvilix.base.mvp3;

import android.app.Activity;

import java.lang.reflect.Constructor;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the presenters. start runs onStart (where the presenter finds its view and builds child
 * views); destroy ends the running requests and runs onDestroy. Child views are built on the
 * scope's activity, and components are shared through the scope.
 */
public abstract class BasePresenter<M extends MvpModel, V extends MvpView> implements MvpPresenter<M, V> {

    private M model;

    private V view;

    private Scope scope;

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void setModel(M model) {
        this.model = model;
    }

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void attachScope(Scope scope) {
        this.scope = scope;
    }

    @Override
    public final void start() {
        onStart();
    }

    @Override
    public final void destroy() {
        subscriptions.clear();
        onDestroy();
    }

    protected abstract void onStart();

    protected void onDestroy() {
    }

    protected M getModel() {
        return model;
    }

    /**
     * The attached view as the given type.
     */
    protected <T> T getView(Class<T> klass) {
        return klass.cast(view);
    }

    protected Scope getScope() {
        return scope;
    }

    /**
     * Builds a view of the given class through its (Activity) constructor, on the scope's
     * activity.
     */
    protected <T> T createView(Class<T> klass) {
        try {
            Constructor<T> constructor = klass.getConstructor(Activity.class);
            return constructor.newInstance(scope.getActivity());
        } catch (Exception e) {
            throw new IllegalStateException("cannot create view " + klass.getName(), e);
        }
    }

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    protected void addComponent(Object component) {
        scope.addComponent(component);
    }

    protected <T> T getComponent(Class<T> klass) {
        return scope.getComponent(klass);
    }
}
