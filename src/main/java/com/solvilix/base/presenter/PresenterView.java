package com.solvilix.base.presenter;

/**
 * View for Presenter.
 */
public interface PresenterView {

}
