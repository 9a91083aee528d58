/*
 * Holds no state, and every method body is empty, so a subclass that overrides nothing receives
 * each event and ignores it.
 */
package com.solvilix.biz.media;

import com.solvilix.biz.media.cview.VideoPlayerView;

/**
 * No-op implementation of every PlaybackController.Listener and VideoPlayerView.PlaybackCallback
 * callback (the screens pass it to VideoPlayerView.addCallback, the views to
 * PlaybackController.addListener), so listeners override only the events they handle.
 */
public class PlayerEventListener implements PlaybackController.Listener, VideoPlayerView.PlaybackCallback {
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

    @Override
    public void onPrepared() {

    }

    /**
     * A second onError with no argument sits beside onError(Exception); overriding one of them
     * does not catch calls to the other.
     */
    @Override
    public void onError() {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onPlayNext() {

    }

    @Override
    public void onRestart() {

    }
}
