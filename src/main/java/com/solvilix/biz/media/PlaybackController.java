/*
 * Connects an ExoPlayer to any number of registered Listener objects and turns player events into
 * play, pause, auto-start, buffering, ended and error callbacks, plus a ControlState saying which
 * navigation actions apply. setPlayer moves the event subscription from the old player to the new
 * one and pushes a full refresh. After that, player callbacks drive updatePlayingState,
 * updateWindowState and updateProgress. updateProgress reposts itself on the handler while the
 * player is neither idle nor ended, so position updates keep flowing. The transport methods act on
 * the current player and need one to be set first.
 */
package com.solvilix.biz.media;

import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlaybackControlView;

import java.util.ArrayList;
import java.util.List;

public class PlaybackController extends PlayerEventAdapter {

    /**
     * Snapshot rebuilt on each updateWindowState call; every flag stays false when there is no
     * player or the timeline is empty.
     */
    static public class ControlState {
        public boolean hasNext;
        public boolean hasPrevious;
        public boolean isSeekable;
        public boolean canFastForward;
        public boolean canRewind;
    }

    /**
     * Callbacks go to listeners in registration order, and a listener added twice is notified
     * twice.
     */
    public interface Listener {
        void onProgress(long current, long duration);

        /**
         * canFastForward and canRewind here carry the setShowFastForward and setShowRewind flags,
         * not the seekability-based values in ControlState.
         */
        void onPositionUpdate(long position, boolean canFastForward, boolean canRewind);

        void onStateChanged(ControlState state);

        void onError(Exception exception);

        void onVisibilityChanged(boolean visible);

        void onPlaying();

        void onPaused();

        /**
         * Sent to each listener when the player first reaches READY with playWhenReady set, and
         * not again until autoStarted is cleared.
         */
        void onAutoStart();

        void onEnded();

        void onBuffering();

        void onReady();

        void onPlayNext();
    }

    /**
     * new Handler() binds to the constructing thread's Looper, so progress ticks run on that
     * thread and the controller must be built on a thread that has one.
     */
    private Handler handler = new Handler();
    private List<Listener> listeners = new ArrayList<>();
    private boolean showRewind = true;
    private boolean showFastForward = true;
    /**
     * Latches once onAutoStart has been delivered; cleared when playback ends or the player goes
     * IDLE without coming from BUFFERING.
     */
    private boolean autoStarted = false;
    /**
     * Used only to tell an IDLE that follows BUFFERING apart from other IDLE transitions.
     */
    private int lastPlaybackState = ExoPlayer.STATE_IDLE;
    private boolean visible;

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private ExoPlayer player;
    /**
     * Step sizes in milliseconds; a value of 0 or less disables the action and its ControlState
     * flag.
     */
    private int rewindMs = 5000;
    private int fastForwardMs = 15000;
    /**
     * Scratch Window reused for each timeline lookup instead of allocating one per call.
     */
    private final Timeline.Window window = new Timeline.Window();
    private PlaybackControlView.SeekDispatcher seekDispatcher = new PlaybackControlView.SeekDispatcher() {
        @Override
        public boolean dispatchSeek(ExoPlayer player, int windowIndex, long positionMs) {
            player.seekTo(windowIndex, positionMs);
            return true;
        }
    };

    public ExoPlayer getPlayer() {
        return player;
    }

    /**
     * The identity check makes setting the same player again a no-op; otherwise the listener moves
     * to the new player, null just detaches, and listeners get a full refresh.
     */
    public void setPlayer(ExoPlayer newPlayer) {
        if(player!=newPlayer) {
            if (player != null) {
                player.removeListener(this);
            }
            player = newPlayer;
            if (newPlayer != null) {
                newPlayer.addListener(this);
            }
            updateAll();
        }
    }

    /**
     * Pushes play state, then control state, then progress; the progress step also starts or stops
     * the tick loop.
     */
    private void updateAll() {
        updatePlayingState();
        updateWindowState();
        updateProgress();
    }

    private void updatePlayingState() {
        boolean playing = player != null && player.getPlayWhenReady();

        // Example: autoStarted false, playWhenReady true and state READY give true; while the
        // state is still BUFFERING it stays false until a later READY callback.
        boolean autoStart = !autoStarted && playing && player.getPlaybackState() == ExoPlayer.STATE_READY;
        for (Listener listener : listeners) {

            if (playing) {
                listener.onPlaying();
            } else {
                listener.onPaused();
            }

            if (autoStart) {
                listener.onAutoStart();
                this.autoStarted = true;
            }
        }
    }

    private void updateWindowState() {
        Timeline timeline = player != null ? player.getCurrentTimeline() : null;
        boolean haveWindow = timeline != null && !timeline.isEmpty();
        ControlState state = new ControlState();
        if (haveWindow) {
            int windowIndex = player.getCurrentWindowIndex();
            timeline.getWindow(windowIndex, window);
            state.isSeekable = window.isSeekable;
            // True when an earlier window exists or the current one can be restarted, so a single
            // static file at index 0 still reports true.
            state.hasPrevious = windowIndex > 0 || state.isSeekable || !window.isDynamic;
            // True when a later window exists or the window is dynamic, matching next(), which
            // re-seeks a dynamic last window.
            state.hasNext = windowIndex < timeline.getWindowCount() - 1 || window.isDynamic;
        }

        //update rewind and forward status
        state.canFastForward = fastForwardMs > 0 && state.isSeekable;
        state.canRewind = rewindMs > 0 && state.isSeekable;

        for (Listener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    private void updateProgress() {
        long position = 0;
        if (player != null) {
            position = player.getCurrentPosition();
            long duration = player.getDuration();
            for (Listener listener : listeners) {
                // onProgress is skipped while the duration is unknown, but onPositionUpdate is
                // still sent.
                if (duration != C.TIME_UNSET) {
                    listener.onProgress(position, duration);
                }
                listener.onPositionUpdate(position, showFastForward, showRewind);
            }
        }

        int playbackState = player == null ? ExoPlayer.STATE_IDLE : player.getPlaybackState();
        if (playbackState != ExoPlayer.STATE_IDLE && playbackState != ExoPlayer.STATE_ENDED) {
            long delayMs;
            if (player.getPlayWhenReady() && playbackState == ExoPlayer.STATE_READY) {
                // Aligns ticks to whole seconds of playback: at 12,300 ms the delay is 700,
                // landing on 13,000; at 12,850 it would be 150, so 1,000 is added and the tick
                // lands on 14,000.
                delayMs = 1000 - (position % 1000);
                if (delayMs < 200) {
                    delayMs += 1000;
                }
            } else {
                delayMs = 1000;
            }
            // Removing first keeps a single pending tick even when several events call
            // updateProgress.
            handler.removeCallbacks(updateRunnable);
            handler.postDelayed(updateRunnable, delayMs);
        } else {
            // IDLE, ENDED or no player: the loop stops until a later event calls updateProgress
            // again.
            handler.removeCallbacks(updateRunnable);
        }
    }

    /**
     * Refreshes play state and progress, then sends the callback for the new state. Clearing
     * autoStarted on ENDED, or on IDLE not preceded by BUFFERING, lets the next READY with
     * playWhenReady fire onAutoStart again.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updatePlayingState();
        updateProgress();
        for (Listener listener : listeners) {
            if (playbackState == ExoPlayer.STATE_ENDED) {
                listener.onEnded();
                autoStarted = false;
            } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                listener.onBuffering();
            } else if (playbackState == ExoPlayer.STATE_READY) {
                listener.onReady();
            } else if (playbackState == ExoPlayer.STATE_IDLE && lastPlaybackState != ExoPlayer.STATE_BUFFERING) {
                autoStarted = false;
            }
        }
        // Stored after the loop so the IDLE check above compares against the state before this
        // event.
        lastPlaybackState = playbackState;
    }

    @Override
    public void onPositionDiscontinuity() {
        updateWindowState();
        updateProgress();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        updateWindowState();
        updateProgress();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        for (Listener listener : listeners) {
            listener.onError(error);
        }
    }

    /**
     * pause, play and togglePlayback only change playWhenReady; listeners hear of it through
     * onPlayerStateChanged.
     */
    public void pause() {
        player.setPlayWhenReady(false);
    }

    public void play() {
        player.setPlayWhenReady(true);
    }

    /**
     * onPlayNext goes out before any seek, even when nothing is sought. On the last window, a
     * dynamic window is re-sought with C.TIME_UNSET, which ExoPlayer treats as the window's
     * default position.
     */
    public void next() {
        for (Listener listener : listeners) {
            listener.onPlayNext();
        }
        Timeline timeline = player.getCurrentTimeline();
        if (!timeline.isEmpty()) {
            int windowIndex = player.getCurrentWindowIndex();
            if (windowIndex < timeline.getWindowCount() - 1) {
                seekToWindow(windowIndex + 1, C.TIME_UNSET);
            } else if (timeline.getWindow(windowIndex, window, false).isDynamic) {
                seekToWindow(windowIndex, C.TIME_UNSET);
            }
        }
    }

    private void seekToWindow(int windowIndex, long positionMs) {
        //refresh progress if the seek was not dispatched
        if (!seekDispatcher.dispatchSeek(player, windowIndex, positionMs)) {
            updateProgress();
        }
    }

    public void seekTo(long positionMs) {
        seekToWindow(player.getCurrentWindowIndex(), positionMs);
    }

    /**
     * With an earlier window, and either at most 3 seconds in or in a dynamic window that cannot
     * be sought, jumps to that window; otherwise restarts the current one. Window 2 at 2,500 ms
     * goes to window 1, at 10,000 ms it seeks to 0.
     */
    public void previous() {
        Timeline timeline = player.getCurrentTimeline();
        if (!timeline.isEmpty()) {
            int windowIndex = player.getCurrentWindowIndex();
            timeline.getWindow(windowIndex, window);
            if (windowIndex > 0 && (player.getCurrentPosition() <= 3000L
                    || (window.isDynamic && !window.isSeekable))) {
                seekToWindow(windowIndex - 1, C.TIME_UNSET);
            } else {
                seekTo(0);
            }
        }
    }

    public void rewind() {
        if (rewindMs > 0) {
            // Clamped at 0: at 3,000 ms with a 5,000 ms step the seek goes to 0, not -2,000.
            seekTo(Math.max(player.getCurrentPosition() - rewindMs, 0));
        }
    }

    public void fastForward() {
        if (fastForwardMs > 0) {
            long durationMs = player.getDuration();
            long positionMs = player.getCurrentPosition() + fastForwardMs;
            // At 50,000 ms of a 60,000 ms item the 15,000 ms step is clamped to 60,000; with an
            // unknown duration no clamp applies.
            seekTo(durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
        }
    }

    /**
     * Null is ignored; duplicates are kept.
     */
    public void addListener(Listener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    /**
     * The loop restarts the next time updateProgress runs, for example on a player state change.
     */
    public void stopProgressUpdates() {
        handler.removeCallbacks(updateRunnable);
    }

    public void togglePlayback() {
        player.setPlayWhenReady(!player.getPlayWhenReady());
    }

    public long getDuration() {
        return player == null ? C.TIME_UNSET : player.getDuration();
    }

    public long getBufferedPosition() {
        return player == null ? 0 : player.getBufferedPosition();
    }

    /**
     * Affects only the flags sent with onPositionUpdate, picked up on the next progress tick.
     */
    public void setShowRewind(boolean showRewind) {
        this.showRewind = showRewind;
    }

    public void setShowFastForward(boolean showFastForward) {
        this.showFastForward = showFastForward;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        for (Listener listener : listeners) {
            listener.onVisibilityChanged(visible);
        }
    }

}
