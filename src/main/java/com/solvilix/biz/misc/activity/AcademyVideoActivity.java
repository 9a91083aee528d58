/*
 * Plays a course's video list full screen, resuming from a position stored on the server and
 * sending playback progress back to it. onResume rebuilds the player and calls prepareVideo. While
 * positionMs is still negative, prepareVideo fetches the course first, and that fetch clamps the
 * position and calls prepareVideo again. The player callbacks move through videoUris, prepare a
 * finished video again, and send progress once playback is at least five seconds from the last
 * reported position. positionMs is both the start position used for preparing and the last
 * position reported, so each report also changes where the next preparation starts.
 */
package com.solvilix.biz.misc.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.api.service.AcademyService;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.model.Academy;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.media.PlayerEventListener;
import com.solvilix.biz.media.VideoPlayer;
import com.solvilix.biz.media.cview.ControlView;
import com.solvilix.biz.media.cview.VideoPlayerView;
import com.solvilix.biz.misc.event.NameEvent;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AcademyVideoActivity extends SnapshotFeedbackActivity{

    /**
     * Set by onFinished and cleared by onRestart. While it is true, onPlayNext prepares the
     * current video again instead of moving to the next one.
     */
    private boolean finished = false;
    private String[] videoUris;
    private String courseId;
    /**
     * Only onPlayNext moves it, and only forward, after checking that the next index is still
     * inside videoUris.
     */
    private int videoIndex = 0;
    /**
     * -1 means the resume position has not been fetched yet. prepareVideo fetches it while it is
     * negative.
     */
    private long positionMs = -1L;
    /**
     * Latest position seen by onProgress. It is reported in onRestart, even when it is within five
     * seconds of the last report.
     */
    private long lastPosition;
    private VideoPlayer player;
    private IndicatorWrapper indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_academy_video);
        indicator = (IndicatorWrapper) findViewById(R.id.indicator);
        // The retry button shown by fetchPosition's onFailure runs the same fetch again.
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                fetchPosition();
            }
        });

        Intent i = getIntent();
        // Null when the extra is missing. prepareVideo and onPlayNext check for that.
        videoUris = i.getStringArrayExtra("video_uri");
        courseId = i.getStringExtra("course_id");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        VideoPlayerView playerView = (VideoPlayerView) findViewById(R.id.video_detail_player);
        player = new VideoPlayer(playerView, true);
        playerView.addCallback(new PlayerEventListener() {
            @Override
            public void onFinished() {
                finished = true;
            }

            @Override
            public void onPlayNext() {
                if (videoUris == null) return;
                if (finished){
                    prepareVideo();
                } else if (videoIndex + 1 < videoUris.length){
                    videoIndex++;
                    // A new video starts from the beginning. Without this reset, it would start at
                    // the previous video's last reported position.
                    positionMs = 0;
                    prepareVideo();
                }
            }

            @Override
            public void onRestart() {
                EventBusHelper.post(new NameEvent());
                finished = false;
                reportProgress(lastPosition);
            }

            @Override
            public void onProgress(long position, long duration) {
                lastPosition = position;
                // The threshold works in both directions because of abs. With positionMs at 10000,
                // a position of 15000 or 5000 triggers a report, while 14999 does not.
                if (Math.abs(position - positionMs) >= REPORT_INTERVAL_MS)
                    reportProgress(position);
            }
        });

        playerView.setControlViewVisibilityListener(new ControlView.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // The toolbar's visibility follows the player's control overlay every time the
                // overlay shows or hides.
                Toolbar toolbar = initToolbar();
                if (toolbar != null){
                    toolbar.setVisibility(visibility);
                }
            }
        });
    }

    private static final long REPORT_INTERVAL_MS = 5 * 1000;
    /**
     * Besides sending the update, it moves positionMs, so the next onProgress threshold and any
     * later prepareVideo both use this position.
     */
    private void reportProgress(long positionInMs) {
        positionMs = positionInMs;
        // Rounds up to whole seconds: 4001 ms becomes 5 s, and 0 ms stays 0.
        long positionSec = (long) Math.ceil(positionInMs/1000d);
        AcademyService.getInstance(this)
                .updatePosition(courseId, positionSec)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {});
    }

    private void fetchPosition() {
        indicator.showIndicator();
        AcademyService.getInstance(this)
                .fetchAcademy(courseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<Academy>() {
                    @Override
                    public void onSuccess(Academy academy) {
                        indicator.hideIndicator();
                        // Seconds are multiplied by a long, so the milliseconds are computed in
                        // long arithmetic. A negative position, or one at or past the end,
                        // restarts from 0. For example, 600 s of a 600 s course becomes 0.
                        positionMs = academy.positionSeconds * 1000L;
                        if (positionMs < 0 || positionMs >= academy.durationSeconds * 1000L) {
                            positionMs = 0;
                        }
                        prepareVideo();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        indicator.showFailure();
                    }
                });
    }

    private void prepareVideo() {
        // After a successful fetch the value is at least 0, so the fetch is not repeated on later
        // resumes.
        if (positionMs < 0) {
            fetchPosition();
        } else if (videoUris != null && videoIndex >= 0 && videoIndex < videoUris.length) {
            player.prepareAtPosition(Uri.parse(videoUris[videoIndex]), positionMs);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is released in onPause, so it is rebuilt here before prepareVideo prepares it.
        player.initializePlayer();
        prepareVideo();
    }

    @Override
    protected void onPause() {
        // The player is released here and rebuilt in onResume.
        player.release();
        super.onPause();
    }

    @Override
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_base);
    }

    /**
     * Copies the list into an array and stores it under the extra keys that onCreate reads.
     */
    public static Intent newIntent(Context context, String courseId, List<String> videos) {
        Intent intent = new Intent(context, AcademyVideoActivity.class);
        String[] uris = new String[videos.size()];
        videos.toArray(uris);
        intent.putExtra("course_id", courseId);
        intent.putExtra("video_uri", uris);
        return intent;
    }
}
