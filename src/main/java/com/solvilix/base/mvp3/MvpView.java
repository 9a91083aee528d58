package com.solvilix.base.mvp3;

/**
 * A part of a screen driven by a presenter; E is what it reports user actions to.
 */
public interface MvpView<E extends ViewModel> {

    void setModel(E model);
}
