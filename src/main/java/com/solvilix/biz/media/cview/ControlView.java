/*
 * Inflates a playback-control layout, hooks its buttons, checkboxes and seek bar to one shared
 * ControlListener, and forwards user actions to a PlaybackController that this view creates and
 * owns. The controller reports back through the listener from createPlaybackListener, which swaps
 * play and pause, enables or dims the navigation buttons, and draws position, duration and buffer
 * on a seek bar scaled to 0–1000. Showing and hiding work only through controlContainer: show()
 * reveals it and schedules hideAction after showTimeoutMs, and hide() removes it. hideAtMs keeps
 * the pending deadline, so onAttachedToWindow can post it again after a detach. While the user
 * drags, the seeking flag stops progress updates from moving the bar.
 */
package com.solvilix.biz.media.cview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.solvilix.R;
import com.solvilix.biz.media.PlaybackController;
import com.solvilix.biz.media.PlayerEventListener;

import java.util.Formatter;
import java.util.Locale;

public class ControlView extends FrameLayout {

    /**
     * Called from show() and hide() with VISIBLE or GONE, and only when the control container's
     * visibility actually changes.
     */
    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    /**
     * The same instance is posted by hideAfterTimeout and onAttachedToWindow and cancelled by
     * removeCallbacks, which matches by reference, so it must stay a single final object.
     */
    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    protected TextView positionView;
    protected TextView durationView;
    protected SeekBar progressBar;
    protected View playButton;
    protected View pauseButton;
    protected View previousButton;
    protected View nextButton;
    protected View rewindButton;
    protected View fastForwardButton;
    protected View subtitleButton;
    protected View subtitleContainer;
    protected CheckBox chineseCheckBox;
    protected CheckBox englishCheckBox;
    protected CheckBox fullScreenCheckBox;
    protected View controlContainer;

    private VisibilityListener visibilityListener;

    private PlaybackController playbackController;

    /**
     * Milliseconds before the controls hide themselves. Zero or less keeps them shown until hide()
     * is called, because hideAfterTimeout then posts nothing.
     */
    private int showTimeoutMs;

    private ControlListener controlListener;

    /**
     * formatTime reuses this buffer for every call and clears it first, so the Formatter writes
     * only the new text.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * Uptime in milliseconds at which the controls should hide, or C.TIME_UNSET when no hide is
     * pending.
     */
    private long hideAtMs;
    /**
     * True from the start to the end of a seek-bar drag. While it is set, onProgress leaves the
     * position text and the primary progress alone, so playback updates do not pull the thumb away
     * from the user's finger.
     */
    private boolean seeking;
    /**
     * When this is false, hideAfterTimeout records only the deadline. onAttachedToWindow posts it
     * once the view gets a window.
     */
    private boolean attachedToWindow;

    public ControlView(Context context) {
        this(context, null);
    }

    public ControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets the defaults, then lets XML attributes override the timeout and the layout. Each
     * optional child is checked for null before it is wired. show(), hide() and isVisible() use
     * controlContainer without a check, so the layout must provide exo_control_container, and
     * show() also needs exo_subtitle_container.
     */
    public ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        showTimeoutMs = 5000;
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        controlListener = new ControlListener();

        int controllerLayoutId = R.layout.biz_item_playback_control_view;
        if (attrs != null) {
            // The TypedArray is recycled in finally, so it is released even if reading an
            // attribute throws.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.ControlView, 0, 0);
            try {
                showTimeoutMs = a.getInt(R.styleable.ControlView_show_timeout, showTimeoutMs);

                controllerLayoutId = a.getResourceId(R.styleable.ControlView_controller_layout_id,
                        controllerLayoutId);
            } finally {
                a.recycle();
            }
        }
        LayoutInflater.from(context).inflate(controllerLayoutId, this);
        // Children get focus first; this view takes focus only if no child wants it.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        durationView = (TextView) findViewById(R.id.exo_duration);
        positionView = (TextView) findViewById(R.id.exo_position);

        progressBar = (SeekBar) findViewById(R.id.exo_progress);
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(controlListener);
            // Progress is measured in thousandths of the duration. positionToProgress and
            // progressToPosition convert between that scale and milliseconds.
            progressBar.setMax(1000);
        }

        playButton = findViewById(R.id.exo_play);
        if (playButton != null) {
            playButton.setOnClickListener(controlListener);
        }

        pauseButton = findViewById(R.id.exo_pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(controlListener);
        }

        previousButton = findViewById(R.id.exo_prev);
        if (previousButton != null) {
            previousButton.setOnClickListener(controlListener);
        }

        nextButton = findViewById(R.id.exo_next);
        if (nextButton != null) {
            nextButton.setOnClickListener(controlListener);
        }

        rewindButton = findViewById(R.id.exo_rew);
        if (rewindButton != null) {
            rewindButton.setOnClickListener(controlListener);
        }

        fastForwardButton = findViewById(R.id.exo_ffwd);
        if (fastForwardButton != null) {
            fastForwardButton.setOnClickListener(controlListener);
        }

        subtitleButton = findViewById(R.id.exo_subtitle);
        if (subtitleButton != null) {
            subtitleButton.setOnClickListener(controlListener);
        }

        subtitleContainer = findViewById(R.id.exo_subtitle_container);

        chineseCheckBox = (CheckBox) findViewById(R.id.exo_subtitle_chinese);
        if (chineseCheckBox != null) {
            chineseCheckBox.setOnCheckedChangeListener(controlListener);
        }

        englishCheckBox = (CheckBox) findViewById(R.id.exo_subtitle_english);
        if (englishCheckBox != null) {
            englishCheckBox.setOnCheckedChangeListener(controlListener);
        }

        fullScreenCheckBox = (CheckBox) findViewById(R.id.exo_full_screen);
        if (fullScreenCheckBox != null) {
            fullScreenCheckBox.setOnCheckedChangeListener(controlListener);
        }

        controlContainer = findViewById(R.id.exo_control_container);

        // Each ControlView has its own controller. The listener is registered here so controller
        // events reach this view's widgets from the start.
        playbackController = new PlaybackController();
        playbackController.addListener(createPlaybackListener());
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
    }

    public PlaybackController getPlaybackController() {
        return playbackController;
    }

    /**
     * Protected so a subclass can change how controller events update the widgets. Only the
     * callbacks overridden here act on this view.
     */
    protected PlaybackController.Listener createPlaybackListener() {
        return new PlayerEventListener() {
            @Override
            public void onPaused() {
                if(playButton != null) playButton.setVisibility(VISIBLE);
                if(pauseButton != null) pauseButton.setVisibility(GONE);
            }

            @Override
            public void onPlaying() {
                if(playButton != null) playButton.setVisibility(GONE);
                if(pauseButton != null) pauseButton.setVisibility(VISIBLE);
            }

            @Override
            public void onStateChanged(PlaybackController.ControlState controlState) {
                // setViewEnabled also forces the view to VISIBLE, so unavailable actions stay on
                // screen, dimmed.
                setViewEnabled(controlState.hasPrevious, previousButton);
                setViewEnabled(controlState.hasNext, nextButton);

                setViewEnabled(controlState.canFastForward, fastForwardButton);
                setViewEnabled(controlState.canRewind, rewindButton);

                if(progressBar != null) progressBar.setEnabled(controlState.isSeekable);
            }

            @Override
            public void onProgress(long position, long duration) {
                // Duration is refreshed on every update. The secondary progress is read straight
                // from the controller's buffered position, not from the callback arguments.
                if(durationView != null) durationView.setText(formatTime(duration));

                if(positionView != null && !seeking) positionView.setText(formatTime(position));

                if(progressBar != null) {
                    if(!seeking) progressBar.setProgress(positionToProgress(position));

                    long bufferedPosition = playbackController.getBufferedPosition();
                    progressBar.setSecondaryProgress(positionToProgress(bufferedPosition));
                }
            }

            @Override
            public void onVisibilityChanged(boolean visible) {
                // The listener is taken off during setChecked. Otherwise the change would run
                // onCheckedChanged, which calls playbackController.setVisible and would echo the
                // state it just received.
                if(visible != fullScreenCheckBox.isChecked()) {
                    fullScreenCheckBox.setOnCheckedChangeListener(null);
                    fullScreenCheckBox.setChecked(visible);
                    fullScreenCheckBox.setOnCheckedChangeListener(controlListener);
                }
            }
        };
    }

    private void setViewEnabled(boolean enabled, View view) {
        if(view != null) {
            view.setEnabled(enabled);
            // Disabled views are drawn at 30% opacity; enabled ones are fully opaque.
            view.setAlpha(enabled ? 1f : 0.3f);
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * Only a hidden control bar is revealed, together with hiding the subtitle panel and notifying
     * the listener. The timeout restarts on every call, so repeated calls keep the controls up
     * longer.
     */
    public void show() {
        if (!isVisible()) {
            subtitleContainer.setVisibility(GONE);
            controlContainer.setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(VISIBLE);
            }
        }

        hideAfterTimeout();
    }

    /**
     * Cancels the pending hide and clears the deadline, so a later onAttachedToWindow does not
     * schedule it again.
     */
    public void hide() {
        if (isVisible()) {
            controlContainer.setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(GONE);
            }
            removeCallbacks(hideAction);
            hideAtMs = C.TIME_UNSET;
        }
    }

    public boolean isVisible() {
        return controlContainer.getVisibility() == VISIBLE;
    }

    /**
     * Any earlier hide is cancelled first, so only one is pending. Example: showTimeoutMs 5000 at
     * uptime 120000 gives hideAtMs 125000.
     */
    private void hideAfterTimeout() {
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0) {
            hideAtMs = SystemClock.uptimeMillis() + showTimeoutMs;
            if (attachedToWindow) {
                postDelayed(hideAction, showTimeoutMs);
            }
        } else {
            hideAtMs = C.TIME_UNSET;
        }
    }

    /**
     * C.TIME_UNSET is shown as zero. Adding 500 rounds to the nearest second. Example: 3725600 ms
     * gives 3726 s, which is 1 h 2 min 6 s and formats as "1:02:06". 59499 ms gives 59 s, which
     * formats as "00:59".
     */
    private String formatTime(long timeMs) {
        timeMs = (timeMs == C.TIME_UNSET) ? 0 : timeMs;
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        // format() appends to formatBuilder and returns the Formatter, whose toString() is the
        // builder's text.
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        // Resumes a hide that was pending before the detach, using the time left. Example:
        // hideAtMs 125000 at uptime 123000 posts hideAction with a 2000 ms delay. A deadline
        // already passed hides at once.
        if (hideAtMs != C.TIME_UNSET) {
            long delayMs = hideAtMs - SystemClock.uptimeMillis();
            if (delayMs <= 0) {
                hide();
            } else {
                postDelayed(hideAction, delayMs);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
        // Progress updates and the hide callback stop while detached. hideAtMs is kept, so
        // attaching again can resume the timer.
        playbackController.stopProgressUpdates();
        removeCallbacks(hideAction);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Media keys are tried first. Any key that is handled, by either path, shows the controls
        // and restarts the timeout.
        boolean isHandled = dispatchMediaKey(event) || super.dispatchKeyEvent(event);
        if (isHandled) {
            show();
        }
        return isHandled;
    }

    /**
     * Needs a player. Actions run only on ACTION_DOWN, but media keys are consumed on both down
     * and up, so the up event does not reach other handlers.
     */
    public boolean dispatchMediaKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean isHandled = false;
        if (playbackController.getPlayer() != null && isMediaKey(keyCode)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        playbackController.fastForward();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                        playbackController.rewind();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        playbackController.togglePlayback();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        playbackController.play();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        playbackController.pause();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        playbackController.next();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        playbackController.previous();
                        break;
                }
            }
            show();
            isHandled = true;
        }
        return isHandled;
    }

    private static boolean isMediaKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS;
    }

    /**
     * Example: position 30000 of duration 120000 gives 250. An unset or zero duration returns 0,
     * which avoids dividing by zero.
     */
    private int positionToProgress(long positionMs) {
        long durationMs = playbackController.getDuration();
        if (durationMs == C.TIME_UNSET || durationMs == 0) {
            return 0;
        }
        return (int) ((positionMs * 1000) / durationMs);
    }

    /**
     * Example: progress 250 of duration 120000 gives 30000 ms. An unset duration maps to 0.
     */
    private long progressToPosition(int progress) {
        long durationMs = playbackController.getDuration();
        if (durationMs == C.TIME_UNSET) {
            return 0;
        }
        return (durationMs * progress) / 1000;
    }

    /**
     * One instance serves every clickable widget. The source is found by comparing references with
     * the fields, so a view not matched here does nothing beyond restarting the hide timer.
     */
    private final class ControlListener implements OnClickListener, CompoundButton.OnCheckedChangeListener,
            SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Auto-hide is cancelled during the drag; onStopTrackingTouch restarts it.
            removeCallbacks(hideAction);
            seeking = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            // Only user drags preview the target time in the position text. Programmatic
            // setProgress calls from onProgress are ignored here.
            if(fromUser && positionView != null) positionView.setText(formatTime(progressToPosition(value)));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            // The player seeks once, on release, to the progress the user chose, not on every
            // intermediate value.
            playbackController.seekTo(progressToPosition(seekBar.getProgress()));
            hideAfterTimeout();
        }

        @Override
        public void onClick(View view) {
            if(nextButton == view) {
                playbackController.next();
            } else if(previousButton == view) {
                playbackController.previous();
            } else if(fastForwardButton == view) {
                playbackController.fastForward();
            } else if(rewindButton == view) {
                playbackController.rewind();
            } else if(playButton == view) {
                playbackController.play();
            } else if(pauseButton == view) {
                playbackController.pause();
            } else if(subtitleButton == view){
                // Toggles the subtitle panel. After this chain, any click restarts the hide timer.
                subtitleContainer.setVisibility(subtitleContainer.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }

            hideAfterTimeout();
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // The Chinese checkbox drives setShowFastForward, the English one setShowRewind, and
            // the full-screen one setVisible on the controller.
            if(compoundButton == chineseCheckBox) {
                playbackController.setShowFastForward(checked);
            } else if(compoundButton == englishCheckBox) {
                playbackController.setShowRewind(checked);
            } else if(compoundButton == fullScreenCheckBox) {
                playbackController.setVisible(checked);
            }
        }
    }
}
