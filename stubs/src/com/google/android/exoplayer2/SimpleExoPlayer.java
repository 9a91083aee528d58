/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by Maven Central): only the
 * members the app calls (biz.media). Playback runs on android.media.MediaPlayer: the media is one
 * window, seekable once its duration is known; every source type is handed to MediaPlayer as a
 * URI. Listeners are called on the thread that built the player (MediaPlayer's callback looper).
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Builds a new MediaPlayer on each prepare and turns its prepared, completion, error, buffering,
 * info and size callbacks into EventListener and VideoListener calls and a playback state. A seek
 * or play request made before preparing finishes is held in pendingSeekMs and playWhenReady and
 * applied in onPrepared. A video surface can come from a Surface, a SurfaceView or a TextureView;
 * it is kept in surface and attached to each new MediaPlayer.
 */
public class SimpleExoPlayer implements ExoPlayer {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final Context context;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private VideoListener videoListener;

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long pendingSeekMs = C.TIME_UNSET;
    private int bufferedPercent;

    private Surface surface;
    private SurfaceHolder surfaceHolder;
    private TextureView textureView;

    private final Timeline timeline = new Timeline() {
        @Override
        public int getWindowCount() {
            return mediaPlayer == null ? 0 : 1;
        }

        @Override
        public Window getWindow(int windowIndex, Window window, boolean setIds) {
            if (windowIndex != 0 || mediaPlayer == null) {
                throw new IndexOutOfBoundsException();
            }
            long duration = getDuration();
            window.durationMs = duration;
            window.isSeekable = prepared && duration != C.TIME_UNSET;
            window.isDynamic = false;
            window.defaultPositionMs = 0;
            return window;
        }
    };

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Opens the source's URI (resetPosition and resetTimeline: the stand-in always starts a new
     * MediaPlayer; a seek made before preparing finishes is applied once it has).
     */
    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetTimeline) {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        prepared = false;
        bufferedPercent = 0;
        if (resetPosition) {
            pendingSeekMs = C.TIME_UNSET;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (pendingSeekMs != C.TIME_UNSET) {
                    mp.seekTo((int) pendingSeekMs);
                    pendingSeekMs = C.TIME_UNSET;
                }
                if (playWhenReady) {
                    mp.start();
                }
                for (EventListener listener : listeners) {
                    listener.onTimelineChanged(timeline, null);
                }
                setState(STATE_READY);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_ENDED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra));
                return true;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercent = percent;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (videoListener != null) {
                    // The stub always reports a rotation of 0 and a pixel ratio of 1, where
                    // ExoPlayer passes the video's own values.
                    videoListener.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && videoListener != null) {
                    videoListener.onRenderedFirstFrame();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setState(STATE_READY);
                }
                return false;
            }
        });
        attachSurface();
        try {
            mediaPlayer.setDataSource(context, mediaSource.getUri());
            setState(STATE_BUFFERING);
            for (EventListener listener : listeners) {
                listener.onLoadingChanged(true);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(new ExoPlaybackException(e));
        }
    }

    private void fail(ExoPlaybackException error) {
        prepared = false;
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    private void setState(int state) {
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && prepared) {
            if (playWhenReady) {
                // Unlike ExoPlayer, which stays in STATE_ENDED until a seek, the stub rewinds to 0
                // and plays again when playWhenReady turns true after the end.
                if (playbackState == STATE_ENDED) {
                    mediaPlayer.seekTo(0);
                    playbackState = STATE_READY;
                }
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, 0);
    }

    /** One window: windowIndex is ignored; TIME_UNSET is the start. */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        if (positionMs == C.TIME_UNSET) {
            positionMs = 0;
        }
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) positionMs);
            if (playbackState == STATE_ENDED) {
                playbackState = STATE_READY;
                if (playWhenReady) {
                    mediaPlayer.start();
                }
            }
        } else {
            pendingSeekMs = positionMs;
        }
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
    }

    @Override
    public void release() {
        releasePlayer();
        setVideoSurfaceInternal(null);
        listeners.clear();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playbackState = STATE_IDLE;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return mediaPlayer == null ? Timeline.EMPTY : timeline;
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public long getDuration() {
        if (mediaPlayer == null || !prepared) {
            return C.TIME_UNSET;
        }
        int duration = mediaPlayer.getDuration();
        return duration <= 0 ? C.TIME_UNSET : duration;
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer == null || !prepared) {
            return pendingSeekMs == C.TIME_UNSET ? 0 : pendingSeekMs;
        }
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getBufferedPosition() {
        long duration = getDuration();
        // The stub scales the duration by MediaPlayer's last buffering percent, where ExoPlayer
        // reports the loaded position; for example, 200000 ms at 25 percent gives 50000 ms.
        return duration == C.TIME_UNSET ? getCurrentPosition() : duration * bufferedPercent / 100;
    }

    // Video output.

    public void setVideoSurface(Surface surface) {
        removeSurfaceCallbacks();
        setVideoSurfaceInternal(surface);
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        removeSurfaceCallbacks();
        surfaceHolder = surfaceView == null ? null : surfaceView.getHolder();
        if (surfaceHolder == null) {
            setVideoSurfaceInternal(null);
            return;
        }
        surfaceHolder.addCallback(surfaceCallback);
        Surface s = surfaceHolder.getSurface();
        setVideoSurfaceInternal(s != null && s.isValid() ? s : null);
    }

    public void setVideoTextureView(TextureView textureView) {
        removeSurfaceCallbacks();
        this.textureView = textureView;
        if (textureView == null) {
            setVideoSurfaceInternal(null);
            return;
        }
        textureView.setSurfaceTextureListener(textureListener);
        SurfaceTexture texture = textureView.getSurfaceTexture();
        setVideoSurfaceInternal(texture == null ? null : new Surface(texture));
    }

    private void removeSurfaceCallbacks() {
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
            textureView = null;
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
    }

    private void setVideoSurfaceInternal(Surface surface) {
        this.surface = surface;
        attachSurface();
    }

    private void attachSurface() {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            setVideoSurfaceInternal(holder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            setVideoSurfaceInternal(null);
        }
    };

    private final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            setVideoSurfaceInternal(new Surface(texture));
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            setVideoSurfaceInternal(null);
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };
}
