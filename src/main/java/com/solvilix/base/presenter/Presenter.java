/*
 * Contract for presenters: attach a view and look up peer presenters by interface.
 */
package com.solvilix.base.presenter;

public interface Presenter<E extends PresenterView> {

    void attachView(E view);

    <V extends Presenter> V getPresenter(Class<V> clazz);
}
