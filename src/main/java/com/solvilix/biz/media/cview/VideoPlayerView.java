/*
 * Builds a video player from an inflated layout: a surface inside an AspectRatioFrameLayout, a
 * loading and failure indicator, an error curtain, a ControlView and a SubtitleView. setPlayer
 * attaches a SimpleExoPlayer both to the surface and to the control view's PlaybackController.
 * Events from that controller drive the indicator and are passed on to every registered
 * PlaybackCallback. Touch and trackball input toggle or force the controls, and
 * maybeShowController keeps them up with no timeout while the player is idle, ended or not set to
 * play. The ended flag lets a play that follows the end be reported as a restart.
 */
package com.solvilix.biz.media.cview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.solvilix.R;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.media.PlayerEventAdapter;
import com.solvilix.biz.media.PlayerEventListener;
import com.solvilix.biz.media.bean.SubtitleTimeline;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerView extends FrameLayout {

    /**
     * Starts from the defaults and lets XML attributes override them. The final fields declared
     * further down are assigned in this body, while playerListener is already set by its
     * initializer before the body runs.
     */
    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundColor(Color.BLACK);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        int playerLayoutId = R.layout.biz_item_simple_video_view;
        // Surface type: 0 none, 1 SurfaceView, 2 TextureView.
        int surfaceType = 1;
        int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
        boolean useController = true;
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.VideoPlayerView, 0, 0);
            try {
                playerLayoutId = a.getResourceId(R.styleable.VideoPlayerView_player_layout_id, playerLayoutId);
                useController = a.getBoolean(R.styleable.VideoPlayerView_use_controller, useController);
                surfaceType = a.getInt(R.styleable.VideoPlayerView_surface_type, surfaceType);
                resizeMode = a.getInt(R.styleable.VideoPlayerView_resize_mode, resizeMode);
            } finally {
                a.recycle();
            }
        }
        LayoutInflater.from(context).inflate(playerLayoutId, this);

        // Content frame.
        aspectRatioLayout = (AspectRatioFrameLayout) findViewById(R.id.exo_content_frame);
        if (aspectRatioLayout != null) {
            // The resize mode controls how the content frame fits the video's aspect ratio into
            // the available space.
            setResizeMode(aspectRatioLayout, resizeMode);
        }

        // Video surface.
        if (aspectRatioLayout != null && surfaceType != 0) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Type 2 gives a TextureView and any other non-zero type a SurfaceView. Index 0 puts
            // the surface beneath the frame's other children.
            surfaceView = surfaceType == 2 ? new TextureView(context) : new SurfaceView(context);
            surfaceView.setLayoutParams(params);
            aspectRatioLayout.addView(surfaceView, 0);
        } else {
            surfaceView = null;
        }

        // Video container
        videoContainer = findViewById(R.id.exo_video_container);

        // Indicator
        indicatorWrapper= (IndicatorWrapper) findViewById(R.id.exo_indicator_container);
        // indicatorWrapper is used without a null check, so the layout must provide
        // exo_indicator_container. A failure it reports reaches every callback as onError.
        indicatorWrapper.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                for(PlaybackCallback callback : callbacks) {
                    callback.onError();
                }
            }
        });

        // Error curtain
        errorCurtain = findViewById(R.id.exo_error_curtain);

        // Controller.
        controlView = (ControlView) findViewById(R.id.exo_control_view);
        if(controlView != null) {
            // These events come from the control view's controller, so they arrive only when the
            // layout contains a ControlView.
            controlView.getPlaybackController().addListener(new PlayerEventListener() {
                @Override
                public void onProgress(long position, long bufferedPosition) {
                    for(PlaybackCallback callback : callbacks) {
                        callback.onProgress(position, bufferedPosition);
                    }
                }

                @Override
                public void onAutoStart() {
                    for(PlaybackCallback callback : callbacks) {
                        callback.onPrepared();
                    }
                }

                @Override
                public void onBuffering() {
                    // Buffering reveals the video container and shows the loading indicator.
                    videoContainer.setVisibility(VISIBLE);
                    indicatorWrapper.showLoading();
                }

                @Override
                public void onReady() {
                    if(errorCurtain != null) errorCurtain.setVisibility(GONE);
                    indicatorWrapper.hideLoading();
                }

                @Override
                public void onError(Exception e) {
                    showError();
                }

                @Override
                public void onVisibilityChanged(boolean visible) {
                    if(fullscreenDelegate != null) fullscreenDelegate.setFullScreen(visible);
                }

                @Override
                public void onEnded() {
                    // In order, each callback gets onBuffering and then onFinished.
                    indicatorWrapper.hideLoading();
                    ended = true;
                    for(PlaybackCallback callback : callbacks) {
                        callback.onBuffering();
                        callback.onFinished();
                    }
                }

                @Override
                public void onPlayNext() {
                    for(PlaybackCallback callback : callbacks) {
                        callback.onPlayNext();
                    }
                }

                @Override
                public void onPaused() {
                    for(PlaybackCallback callback : callbacks) {
                        callback.onPaused();
                    }
                }

                @Override
                public void onPlaying() {
                    // Playing again after the end is a restart.
                    boolean restarted = ended;
                    // The value is read before clearing, so every callback in the loop sees the
                    // same answer. Example: after onEnded, the next onPlaying sends onPlaying and
                    // then onRestart to each callback, and later ones send only onPlaying.
                    ended = false;
                    for(PlaybackCallback callback : callbacks) {
                        callback.onPlaying();
                        if (restarted) callback.onRestart();
                    }
                }
            });
        }

        // Controls are used only when a ControlView exists, and they start hidden.
        this.useController = useController && controlView != null;
        hideController();

        // subtitle
        View subtitleView = findViewById(R.id.exo_subtitle_view);
        if(subtitleView != null) {
            this.subtitleView = new SubtitleView(context, subtitleView);
            // The subtitle view follows playback only when both a subtitle container and a control
            // view are present.
            if(controlView != null) this.subtitleView.bindController(controlView.getPlaybackController());
        }
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    /**
     * One object serves as both the video listener and the event listener, so setPlayer can remove
     * it by the same reference.
     */
    private final PlayerListener playerListener = new PlayerListener();

    private final View videoContainer;
    private final View errorCurtain;
    private final View surfaceView;
    private final AspectRatioFrameLayout aspectRatioLayout;
    private final IndicatorWrapper indicatorWrapper;
    private final ControlView controlView;

    private SimpleExoPlayer player;
    private boolean useController;
    private FullscreenDelegate fullscreenDelegate;
    private SubtitleView subtitleView;

    /**
     * addCallback ignores null but not duplicates, so a callback added twice is notified twice.
     */
    private List<PlaybackCallback> callbacks = new ArrayList<>();
    /** Set when the video ends, cleared when it plays again. */
    private boolean ended;

    /**
     * Setting the same player again does nothing. The old player's listeners and surface are
     * detached before the switch, so it no longer renders here. The controller gets the new player
     * only when controls are in use.
     */
    public void setPlayer(SimpleExoPlayer player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.setVideoListener(null);
            this.player.removeListener(playerListener);
            this.player.setVideoSurface(null);
        }
        this.player = player;
        if (useController && controlView != null) {
            controlView.getPlaybackController().setPlayer(player);
        }
        if (player != null) {
            if (surfaceView instanceof TextureView) {
                player.setVideoTextureView((TextureView) surfaceView);
            } else if (surfaceView instanceof SurfaceView) {
                player.setVideoSurfaceView((SurfaceView) surfaceView);
            }
            player.setVideoListener(playerListener);
            player.addListener(playerListener);
            // The controls may appear at once, for example when the new player is idle or not set
            // to play.
            maybeShowController(false);
        } else {
            hideController();
        }
    }

    public void setVideoPlayerFullscreenDelegate(FullscreenDelegate fullscreenDelegate) {
        this.fullscreenDelegate = fullscreenDelegate;
    }

    public void setSubtitleContent(SubtitleTimeline subtitleContent) {
        if(subtitleView != null) subtitleView.setTimeline(subtitleContent);
    }

    public void setFullscreen(boolean fullscreen) {
        if(controlView != null) {
            controlView.getPlaybackController().setVisible(fullscreen);
        }
    }

    /**
     * Sets the timeout before show(), so show() uses it. Example: when paused, the timeout is 0
     * and the controls are pinned. When playing again, wasShowingIndefinitely is true, so show()
     * runs with 5000 and starts the timer; without it, the pinned controls would never hide.
     */
    private void maybeShowController(boolean isForced) {
        if (!useController || player == null) {
            return;
        }
        int playbackState = player.getPlaybackState();
        boolean showIndefinitely = playbackState == ExoPlayer.STATE_IDLE || playbackState == ExoPlayer.STATE_ENDED
                || !player.getPlayWhenReady();
        boolean wasShowingIndefinitely = controlView.isVisible() && controlView.getShowTimeoutMs() <= 0;
        controlView.setShowTimeoutMs(showIndefinitely ? 0 : 5000);
        if (isForced || showIndefinitely || wasShowingIndefinitely) {
            controlView.show();
        }
    }

    public void hideController() {
        if(controlView != null) controlView.hide();
    }

    public void setControlViewVisibilityListener(ControlView.VisibilityListener listener) {
        if(controlView != null) controlView.setVisibilityListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is handled, and returning true claims the gesture. Visible controls are
        // hidden; hidden ones are forced to show.
        if (!useController || player == null || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (!controlView.isVisible()) {
            maybeShowController(true);
        } else {
            controlView.hide();
        }
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (!useController || player == null) {
            return false;
        }
        // Trackball input always forces the controls to show; it never hides them.
        maybeShowController(true);
        return true;
    }

    private static void setResizeMode(AspectRatioFrameLayout contentFrame, int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    private final class PlayerListener extends PlayerEventAdapter implements SimpleExoPlayer.VideoListener {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            if (aspectRatioLayout != null) {
                // Width is scaled by the pixel aspect ratio. Example: 1440×1080 with a ratio of
                // 1.333 gives about 1.78. A height of 0 falls back to 1, which avoids dividing by
                // zero.
                float videoAspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
                aspectRatioLayout.setAspectRatio(videoAspectRatio);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Any change in play-when-ready or playback state re-evaluates whether the controls
            // stay pinned or time out.
            maybeShowController(false);
        }
    }

    public interface PlaybackCallback {
        void onPrepared();

        void onProgress(long currentPosition, long playbackDuration);

        void onError();

        void onBuffering();

        void onPlaying();

        void onPaused();

        /** The video played to its end. */
        void onFinished();

        /** The controls asked for the next video. */
        void onPlayNext();

        /** The video plays again after it ended. */
        void onRestart();
    }

    /**
     * Callbacks are notified in the order they were added.
     */
    public void addCallback(PlaybackCallback callback) {
        if(callback != null) callbacks.add(callback);
    }

    /**
     * Both views are optional here; onReady hides the curtain again, and hideLoading clears the
     * indicator.
     */
    public void showError() {
        if(errorCurtain != null) errorCurtain.setVisibility(VISIBLE);
        if(indicatorWrapper != null) indicatorWrapper.showFailure();
    }
}
