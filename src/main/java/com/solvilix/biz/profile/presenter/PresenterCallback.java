/*
 * Callback interface with a single no-argument hook, onLoaded.
 */
package com.solvilix.biz.profile.presenter;

public interface PresenterCallback {

    void onLoaded();
}
