/*
 * Plays a lecture's recorded videos full screen while watching for the lecture's live room to
 * open. onCreate sets up the player callbacks and loads the lecture. A successful load stores the
 * room id and starts polling the room's status. When the room reports open, a live token is
 * fetched, and a dialog offers to leave playback for the live room web page. As with the other
 * player screens, onResume rebuilds and prepares the current video and onPause releases the
 * player. liveStarted, set when the dialog is shown, ends the polling.
 */
package com.solvilix.biz.misc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.api.service.AcademyService;
import com.solvilix.biz.common.api.service.LiveService;
import com.solvilix.biz.common.model.Lecture;
import com.solvilix.biz.common.model.LiveStatus;
import com.solvilix.biz.common.model.LiveToken;
import com.solvilix.biz.media.PlayerEventListener;
import com.solvilix.biz.media.VideoPlayer;
import com.solvilix.biz.media.cview.ControlView;
import com.solvilix.biz.media.cview.VideoPlayerView;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LectureVideoActivity extends SnapshotFeedbackActivity {

    /**
     * Index into videoUrls. Only onPlayNext moves it, and only forward while a next entry exists.
     */
    private int videoIndex = 0;
    /**
     * Set by onFinished and cleared by onRestart. While it is true, onPlayNext prepares the
     * current video again instead of moving on.
     */
    private boolean finished = false;
    private String[] videoUrls;
    /**
     * Read by takeWhile on each polling tick. Once showLiveStartDialog sets it, the next tick ends
     * the polling.
     */
    private boolean liveStarted = false;
    /**
     * Set from the fetched lecture before pollLiveStatus starts, and read on every status request
     * and when the dialog is shown.
     */
    private String roomId;
    private VideoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_lecture_video);

        String lectureId = getIntent().getStringExtra("lecture_id");
        // Null when the extra is missing. prepareVideo and onPlayNext both check for that.
        videoUrls = getIntent().getStringArrayExtra("video_urls");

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
                if (videoUrls == null) return;
                if (finished){
                    prepareVideo();
                } else if (videoIndex + 1 < videoUrls.length){
                    // On the last video, a play-next that is not after a finish does nothing,
                    // because the bound check fails.
                    videoIndex++;
                    prepareVideo();
                }
            }

            @Override
            public void onRestart() {
                finished = false;
            }

        });

        playerView.setControlViewVisibilityListener(new ControlView.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                Toolbar toolbar = initToolbar();
                if (toolbar != null){
                    toolbar.setVisibility(visibility);
                }
            }
        });

        // Runs alongside playback. Playback starts from onResume, not from the lecture result.
        loadLecture(lectureId);
    }

    private void prepareVideo() {
        if (videoUrls != null && videoIndex >= 0 && videoIndex < videoUrls.length) {
            // No start position is passed here, unlike the course player, so nothing is resumed
            // from a saved position.
            player.prepare(Uri.parse(videoUrls[videoIndex]));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is released in onPause, so it must be rebuilt before prepareVideo uses it.
        player.initializePlayer();
        prepareVideo();
    }

    @Override
    protected void onPause() {
        player.release();
        super.onPause();
    }

    @Override
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_base);
    }

    private void loadLecture(final String lectureId) {
        AcademyService.getInstance(this)
                .fetchLecture(lectureId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<Lecture>() {
                    @Override
                    public void onSuccess(Lecture lecture) {
                        roomId = lecture.roomId;
                        // Polling starts only after a successful lecture fetch. If the fetch
                        // fails, the live room is never checked.
                        pollLiveStatus(lectureId);
                    }
                });
    }

    // Polls the live room status until it opens, then fetches a token and offers to join
    private void pollLiveStatus(final String lectureId) {
        // The first check comes after 15 seconds and later checks every 60 seconds, at 15, 75, 135
        // s and so on.
        Observable.interval(15L, 60L, TimeUnit.SECONDS)
                .takeWhile(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        // Checked on every tick before a request is made. Once liveStarted is true
                        // the whole chain completes, so no more status or token requests go out.
                        return !liveStarted;
                    }
                })
                .flatMap(new Func1<Long, Observable<LiveStatus>>() {
                    @Override
                    public Observable<LiveStatus> call(Long aLong) {
                        // flatMap merges the responses, so a slow status reply does not hold back
                        // the next tick's request.
                        return LiveService.getInstance(getApplicationContext()).getLiveStatus(roomId);
                    }
                })
                .filter(new Func1<LiveStatus, Boolean>() {
                    @Override
                    public Boolean call(LiveStatus liveStatus) {
                        // A null status or a closed room is dropped, so nothing reaches the token
                        // step until the room reports open.
                        return liveStatus != null && liveStatus.isOpen();
                    }
                })
                .flatMap(new Func1<LiveStatus, Observable<LiveToken>>() {
                    @Override
                    public Observable<LiveToken> call(LiveStatus liveStatus) {
                        return AcademyService.getInstance(getApplicationContext()).fetchLiveToken(lectureId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<LiveToken>() {
                    @Override
                    public void onSuccess(LiveToken liveToken) {
                        showLiveStartDialog(roomId, liveToken.token);
                    }
                });
    }

    private void showLiveStartDialog(final String roomId, final String token) {
        // Builds the live room page address from the room id and the token.
        final String url = String.format("https://www.learning.example/live/rooms/%s?token=%s", roomId, token);

        // Set before the dialog is built, so polling stops even if the user cancels. After that
        // the dialog is never offered again on this screen.
        liveStarted = true;

        new AlertDialog.Builder(this)
                .setMessage("答疑现在开始了")
                .setPositiveButton("去参加", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = SolvilixWebPageActivity.createIntent(getApplicationContext(), url);
                        startActivity(intent);
                        // Closes this player after opening the live page, so going back does not
                        // return to the recording.
                        finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Copies the list into an array stored under the extra keys that onCreate reads.
     */
    public static Intent newIntent(Context context, String lectureId, List<String> videoUrls) {
        Intent intent = new Intent(context, LectureVideoActivity.class);

        String[] words = new String[videoUrls.size()];
        videoUrls.toArray(words);

        intent.putExtra("video_urls", words);
        intent.putExtra("lecture_id", lectureId);
        return intent;
    }
}
