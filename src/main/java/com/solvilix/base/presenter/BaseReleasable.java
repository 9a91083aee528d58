/*
 * No-op Releasable base; subclasses override release to free resources.
 */
package com.solvilix.base.presenter;

public abstract class BaseReleasable implements Releasable {

    protected final String tag = getClass().getSimpleName();

    @Override
    public void release() {

    }
}
