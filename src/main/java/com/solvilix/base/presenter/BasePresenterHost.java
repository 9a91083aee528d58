/*
 * Host that groups presenters around one model, created in the constructor, and collects Rx
 * subscriptions so they can be dropped together. start delegates to onStart. destroy clears the
 * presenter registry, unsubscribes every subscription, calls onDestroyed, and releases the model
 * last. Presenters are keyed by their Presenter sub-interface, in the same way as BasePresenter.
 */
package com.solvilix.base.presenter;

import java.util.HashMap;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;
import rx.Subscription;

/**
 * Presenters grouped as host
 */
public abstract class BasePresenterHost<M extends Releasable> implements PresenterHost {

    protected final String tag = getClass().getSimpleName();

    private CompositeSubscription subscriptions = new CompositeSubscription();

    private Map<Class,Presenter> presenters = new HashMap<Class,Presenter>();

    private M model;

    public BasePresenterHost() {
        // An abstract method called from the constructor runs before the subclass's field
        // initializers, so createModel must not depend on them.
        model = createModel();
    }

    protected abstract M createModel();

    @Override
    public void addPresenter(Presenter presenter) {
        if (null != presenters) {
            Class presenterKey = getPresenterKey(presenter.getClass());
            if (null != presenterKey) {
                presenters.put(presenterKey, presenter);
            }
        }
    }

    /**
     * recursively search for Presenter Interface
     * @param klass
     * @return null if not found
     */
    private Class getPresenterKey(Class klass) {
        // Same search order as BasePresenter: the class, then its interfaces, then its superclass.
        if (klass.isInterface() && Presenter.class.isAssignableFrom(klass)) {
            return klass;
        }
        Class[] interfaces = klass.getInterfaces();
        for (Class iface : interfaces ) {
            Class presenterKey = getPresenterKey(iface);
            if (null != presenterKey) {
                return presenterKey;
            }
        }
        if (klass.getSuperclass() != null) {
            return getPresenterKey(klass.getSuperclass());
        }
        return null;
    }

    protected final <V extends Presenter> V getPresenter(Class<V> klass) {
        V presenter = null;
        if (null != presenters) {
            presenter = (V) presenters.get(klass);
        }
        return presenter;
    }

    @Override
    public final void start() {
        onStart();
    }

    protected abstract void onStart();

    @Override
    public final void destroy() {
        // After this the registry is null, so addPresenter is ignored and getPresenter returns
        // null.
        if (null != presenters) {
            presenters.clear();
            presenters = null;
        }
        if (null != subscriptions) {
            // An unsubscribed CompositeSubscription unsubscribes anything added to it later, so
            // addSubscription after destroy cancels the subscription at once.
            subscriptions.unsubscribe();
        }
        // Runs after the presenters and subscriptions are gone but before the model is released,
        // so subclasses can still use the model here.
        onDestroyed();
        if (null != model) {
            model.release();
        }
    }

    protected abstract void onDestroyed();

    protected final void addSubscription(Subscription s) {
        if (null != subscriptions) {
            subscriptions.add(s);
        }
    }

    protected final M getModel() {
        return model;
    }
}
