package com.solvilix.base.presenter;

/**
 * Something that holds resources to be released.
 */
public interface Releasable {

    /**
     * BasePresenterHost.destroy calls this on its model after onDestroyed has run.
     */
    void release();
}
