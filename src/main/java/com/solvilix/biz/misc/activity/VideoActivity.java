/*
 * Plays, full screen, the list of video URLs passed in the "video_urls" extra. onResume creates
 * the player and prepares the URL at currentIndex, and onPause releases it, so each return to the
 * screen starts that video again. The player view's onBuffering callback uses the playing flag to
 * decide between replaying the current video and moving to the next one. The toolbar's visibility
 * follows the player's control view.
 */
package com.solvilix.biz.misc.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.media.PlayerEventListener;
import com.solvilix.biz.media.VideoPlayer;
import com.solvilix.biz.media.cview.ControlView;
import com.solvilix.biz.media.cview.VideoPlayerView;

import java.util.List;

/**
 * desc: 视频activity
 *
 */
public class VideoActivity extends SnapshotFeedbackActivity {

    // 播放器
    private VideoPlayer mediaPlayer;
    /**
     * onPlaying sets this true and onPaused sets it false; onBuffering (the player view's end-of-video callback) reads it to choose between
     * replaying and advancing.
     */
    private boolean playing = false;
    /**
     * Kept across pause and resume; prepareVideo checks it against the array bounds before use.
     */
    private int currentIndex = 0;
    /**
     * Stays null if the extra is missing, and then nothing is ever prepared.
     */
    private String[] videoUrls = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_video);
        videoUrls = this.getIntent().getStringArrayExtra("video_urls");

        // 隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        VideoPlayerView playerView = (VideoPlayerView) findViewById(R.id.video_detail_player);
        mediaPlayer = new VideoPlayer(playerView, true);
        PlayerEventListener listener = new PlayerEventListener() {
            @Override
            public void onPlaying() {
                playing = true;
            }

            @Override
            public void onBuffering() {
                if (videoUrls != null) {
                    // A video that was playing when the callback came is prepared again, which is
                    // the replay branch.
                    if (playing) {
                        // 重复播放
                        prepareVideo();
                    } else {
                        // 可以接着播放下一个文件
                        if (currentIndex + 1 < videoUrls.length) {
                            currentIndex += 1;
                            prepareVideo();
                        }
                    }

                }
            }

            @Override
            public void onPaused() {
                playing = false;
            }
        };
        playerView.addCallback(listener);
        playerView.setControlViewVisibilityListener(new ControlView.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                Toolbar toolbar = initToolbar();
                if (toolbar != null) {
                    // Passing the control view's visibility straight through keeps the toolbar
                    // shown and hidden together with the controls.
                    toolbar.setVisibility(visibility);
                }
            }
        });
    }

    private void prepareVideo() {
        // Also covers an empty array, where currentIndex 0 is not below length 0.
        if (videoUrls == null || currentIndex < 0 || currentIndex >= videoUrls.length) {
            // cannot play
            return;
        }
        mediaPlayer.prepare(Uri.parse(videoUrls[currentIndex]));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player must be initialized before prepare, since onPause released the previous one.
        mediaPlayer.initializePlayer();
        prepareVideo();
    }

    @Override
    protected void onPause() {
        // Released before super.onPause so the player is freed whenever the screen leaves the
        // foreground.
        mediaPlayer.release();
        super.onPause();
    }

    @Override
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_base);
    }

    /**
     * Entries are later parsed as URIs and played, so each must be a playable URL; a null list
     * throws NullPointerException at size().
     */
    public static Intent createIntent(Context context, List<String> videoIds) {
        Intent intent = new Intent(context, VideoActivity.class);
        String[] ids = new String[videoIds.size()];
        // The array is sized exactly to the list, so toArray fills it in place.
        videoIds.toArray(ids);
        intent.putExtra("video_urls", ids);
        return intent;
    }
}
