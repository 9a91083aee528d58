package com.solvilix.base.mvp3;

/**
 * What a view reports its user's actions to (usually the presenter, which implements it and hands
 * itself to the view with setModel).
 */
public interface ViewModel {
}
