/*
 * Contract for a host that starts, destroys and registers grouped presenters.
 */
package com.solvilix.base.presenter;

public interface PresenterHost {

    void start();

    void destroy();

    void addPresenter(Presenter presenter);
}
