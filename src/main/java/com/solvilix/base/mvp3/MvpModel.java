package com.solvilix.base.mvp3;

/**
 * The data side a presenter reads and writes through (services, caches).
 */
public interface MvpModel {
}
