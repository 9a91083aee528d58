/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by Maven Central): only the
 * members the app calls (biz.media). Playback runs on android.media.MediaPlayer, see SimpleExoPlayer.
 */
package com.google.android.exoplayer2;

/**
 * The windows of the prepared media. The stand-in's media is one window (see SimpleExoPlayer).
 */
public abstract class Timeline {

    public static final Timeline EMPTY = new Timeline() {
        @Override
        public int getWindowCount() {
            return 0;
        }

        @Override
        public Window getWindow(int windowIndex, Window window, boolean setIds) {
            throw new IndexOutOfBoundsException();
        }
    };

    public static final class Window {
        public boolean isSeekable;
        public boolean isDynamic;
        public long durationMs = C.TIME_UNSET;
        public long defaultPositionMs;
    }

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }

    public abstract int getWindowCount();

    public final Window getWindow(int windowIndex, Window window) {
        return getWindow(windowIndex, window, false);
    }

    public abstract Window getWindow(int windowIndex, Window window, boolean setIds);
}
