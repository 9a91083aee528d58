package com.solvilix.biz.media;

/**
 * No-op implementation of every PlaybackController.Listener callback, so listeners override only
 * the events they handle.
 */
public class PlayerEventListener implements PlaybackController.Listener {
    @Override
    public void onProgress(long current, long duration) {

    }

    @Override
    public void onPositionUpdate(long position, boolean canFastForward, boolean canRewind) {

    }

    @Override
    public void onStateChanged(PlaybackController.ControlState state) {

    }

    @Override
    public void onError(Exception exception) {

    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onAutoStart() {

    }

    @Override
    public void onEnded() {

    }

    @Override
    public void onBuffering() {

    }

    @Override
    public void onReady() {

    }
}
