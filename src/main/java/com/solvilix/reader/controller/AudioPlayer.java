/*
 * Plays one audio source through a single MediaPlayer from a given offset and posts the playback
 * position to a listener on the UI thread. play() prepares the source, the prepared callback
 * seeks, and the seek-complete callback starts playback and a CountDownTimer ticking every 10 ms
 * whose ticks track the elapsed time. pause() cancels the timer and pauses; release() frees the
 * player and sets it to null.
 */
package com.solvilix.reader.controller;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.CountDownTimer;

import java.io.File;

public class AudioPlayer {
    // 音频播放
    private long startPosition;
    private boolean resumeOnSeek; // 是否从上次暂停处接着播放
    private MediaPlayer player;
    private CountDownTimer progressTimer;
    private ProgressListener progressListener;
    private long elapsed; // 已播放时长
    private long duration; // 总时长
    private Activity activity;

    public AudioPlayer(final Activity activity, boolean resumeOnSeek) {
        this.activity = activity;
        this.resumeOnSeek = resumeOnSeek;
        player = new MediaPlayer();
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                mp.start();
                startTimer();
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Seeks to the start offset plus the time already played, so a resumed play
                    // continues where it paused; playback itself starts only in the seek-complete
                    // callback.
                    mp.seekTo((int)(startPosition + elapsed));
                }
            });
    }

    private void stopTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void cancelTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void startTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        // Runs for the time left after the offset and the elapsed time, e.g. duration 60000, start
        // 10000 and elapsed 5000 give 45000 ms.
        progressTimer = new CountDownTimer(duration - startPosition - elapsed, 10) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The same sum read back: with 44000 ms left in the example above, elapsed becomes
                // 60000 - 10000 - 44000 = 6000.
                elapsed = duration - startPosition - millisUntilFinished;
                final long position = player.getCurrentPosition();
                if (progressListener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the runnable runs later, on the UI thread.
                            if (progressListener != null) {
                                progressListener.onProgress(position);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
            }
        };
        progressTimer.start();
    }

    /**
     * elapsed survives only when resumeOnSeek is set and startPosition equals the previous call's,
     * so the prepared callback's seek adds the time already played; on a load failure the
     * listener, offset and duration keep their previous values.
     */
    public void play(String url, long startPosition, ProgressListener listener) {
        if (url == null || url.length() <= 0 || startPosition < 0) {
            return;
        }
        // 如果不是从上次暂停的地方播放，则elapsed置为0
        if (!resumeOnSeek || startPosition != this.startPosition)
            elapsed = 0;
        // 停止上一次的播放
        pause();
        // 停止timer
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        try {
            // 载入音频文件
            player.reset();
            player.setDataSource(url);
            player.prepare();
            progressListener = listener;
            this.startPosition = startPosition;
            this.duration = player.getDuration();
        } catch (Exception e) {
            // 音频文件读取失败
            File f = new File(url);
            // Any failure while loading deletes the local file at that path if one exists.
            if (f.exists())
                f.delete();
        }
    }

    /**
     * 播放进度回调
     */
    public interface ProgressListener {
        void onProgress(long position);
    }

    /**
     * 释放资源
     */
    public void release() {
        stopTimer();

        if (player != null) {
            // stop() throws IllegalStateException in states where stopping is not allowed; release
            // still runs afterwards.
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // 未处于可停止状态，直接释放
            }
            player.release();
            player = null;
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {

        cancelTimer();

        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }
}
