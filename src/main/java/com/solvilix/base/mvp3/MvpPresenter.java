package com.solvilix.base.mvp3;

/**
 * A presenter between a model M and a view V. The host sets the model, attaches the view and the
 * scope, then calls start; destroy ends it.
 */
public interface MvpPresenter<M, V> {

    void setModel(M model);

    void attachView(V view);

    void attachScope(Scope scope);

    void start();

    void destroy();
}
