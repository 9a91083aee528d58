/*
 * Draws nine green bars that rise and fall on a shifting sine wave while playing, and lie flat at
 * a tenth of the view's height otherwise. setPlaying starts or stops a self-reposting Runnable
 * that advances the frame counter and redraws every 120 ms. Detaching from the window drops any
 * pending tick.
 */
package com.solvilix.biz.exam.assistant.main.listening.cview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sound bars that move while audio plays (setPlaying(true)) and lie flat otherwise.
 */
public class WavesView extends View {

    private static final int BARS = 9;
    private static final long FRAME_MS = 120;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    private int frame;

    /**
     * It reposts itself only while playing is set, so clearing the flag ends the loop after at
     * most one more run.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                frame++;
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public WavesView(Context context) {
        this(context, null);
    }

    public WavesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#2BA84A"));
    }

    public void setPlaying(boolean playing) {
        // A repeated call with the same state returns early, so a second tick loop never starts.
        if (this.playing == playing) {
            return;
        }
        this.playing = playing;
        // Removing before posting keeps at most one tick pending.
        removeCallbacks(tick);
        if (playing) {
            post(tick);
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Nine bars and nine gaps share the width, each width/18 wide. The half-slot offset
        // centres the row, from 0.5 to 17.5 slots.
        float barWidth = width / (BARS * 2f);
        for (int i = 0; i < BARS; i++) {
            // Neighbouring bars are two frames apart in phase, and the level stays within 0.2 to
            // 1.0. For example, frame 0, bar 1: |sin(1.2)| ≈ 0.93, so the level ≈ 0.95.
            float level = playing ? 0.2f + 0.8f * Math.abs((float) Math.sin((frame + i * 2) * 0.6)) : 0.1f;
            float barHeight = Math.max(2, height * level);
            float left = barWidth * (2 * i + 0.5f);
            canvas.drawRect(left, (height - barHeight) / 2, left + barWidth, (height + barHeight) / 2, paint);
        }
    }
}
