/*
 * Presenter base that holds an activity and an attached view. It also keeps a registry of other
 * presenters, keyed by the Presenter sub-interface each one implements, so peers are looked up by
 * interface rather than by concrete class.
 */
package com.solvilix.base.presenter;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePresenter<E extends PresenterView> implements Presenter<E> {

    protected final String tag = getClass().getSimpleName();

    private E view;

    private Map<Class,Presenter> presenters = new HashMap<Class,Presenter>();

    private Activity activity;

    public BasePresenter(Activity activity) {
        this.activity = activity;
    }

    protected Activity getActivity() {
        return activity;
    }

    @Override
    public void attachView(E view) {
        this.view = view;
    }

    protected E getView() {
        return view;
    }

    /**
     * A later presenter with the same key replaces the earlier one. A class that implements only
     * Presenter itself is keyed by Presenter.class.
     */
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
        // Depth-first: the class itself, then each directly implemented interface in declaration
        // order, then the superclass. For example, class A extends BasePresenter implements
        // FooPresenter, where FooPresenter extends Presenter, yields FooPresenter, because the
        // superclass's Presenter is reached only after A's own interfaces.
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

    @Override
    public <V extends Presenter> V getPresenter(Class<V> klass) {
        // Lookup is by exact key, so it must use the interface registered for that presenter; the
        // concrete class returns null.
        V presenter = null;
        if (null != presenters) {
            presenter = (V) presenters.get(klass);
        }
        return presenter;
    }
}
