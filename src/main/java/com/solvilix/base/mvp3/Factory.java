package com.solvilix.base.mvp3;

/**
 * A component shared through a Scope: it turns an input into an output.
 */
public interface Factory<I, O> {

    O create(I input);
}
