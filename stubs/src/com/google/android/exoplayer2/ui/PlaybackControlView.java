/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by Maven Central): only the
 * members the app calls (biz.media). Playback runs on android.media.MediaPlayer, see SimpleExoPlayer.
 */
package com.google.android.exoplayer2.ui;

import com.google.android.exoplayer2.ExoPlayer;

/** Only the seek hook the app implements (the app draws its own controls). */
public final class PlaybackControlView {

    public interface SeekDispatcher {
        /** True when the seek was dispatched. */
        boolean dispatchSeek(ExoPlayer player, int windowIndex, long positionMs);
    }

    private PlaybackControlView() {
    }
}
