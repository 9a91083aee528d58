package com.solvilix.base.mvp3;

/**
 * Base of the models; it keeps no state.
 */
public abstract class BaseModel implements MvpModel {
}
