/*
 * Base full-screen exam screen that keeps the display on and counts a fixed number of seconds
 * given by the launching intent. On create it asks the subclass to prepare the exam, and the
 * one-second timer starts only after that succeeds; a failed prepare shows a retry view that runs
 * the check again. The exam ends through finishExam either when the countdown runs out or when the
 * finish button is tapped, and a back press stops the timer. elapsedSeconds is shared with
 * subclasses as the latest tick.
 */
package com.solvilix.biz.exam.assistant.main.common.selection;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.cview.DialogBuilderFactory;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.helper.ToastUtils;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.main.common.CommonUpdateEvent;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class ExamTimingActivity extends SnapshotFeedbackActivity {

    protected TextView timerView;
    protected ImageView coverView;
    private Subscription timerSubscription;
    protected IndicatorWrapper indicator;
    /**
     * Starts true so no reminder can show before the timer begins. The timer subscriber's onStart
     * resets it to false, so one reminder can fire per run.
     */
    private boolean reminderShown = true;
    protected ExamMetadata metadata;
    /**
     * Total seconds, read from the countdown extra and 0 if absent. With 0 the timer takes no
     * ticks and completes at once, which calls finishExam.
     */
    private int countdown;
    /**
     * Seconds elapsed at the last tick, and 0 before the first one.
     */
    protected long elapsedSeconds = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.biz_exam_activity_selection_timing);

        Intent intent = getIntent();
        countdown = intent.getIntExtra("countdown", 0);
        metadata = Model.fromJson(intent.getStringExtra("metadata"), ExamMetadata.class);
        timerView = (TextView) findViewById(R.id.exam_test_timer);
        coverView = (ImageView) findViewById(R.id.exam_test_cover);
        indicator = (IndicatorWrapper) findViewById(R.id.exam_test_indicator_wrapper);

        Button finishButton = (Button) findViewById(R.id.exam_test_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is stopped before the subclass's finishExam runs, so the clock does
                // not keep ticking afterwards.
                stopTimer();
                finishExam();
            }
        });

        loadCover(coverView);

        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                checkFinished();
            }
        });

        checkFinished();
    }

    /**
     * The timer starts only after prepareExam succeeds, whether it reports true or false. On
     * failure the retry handler calls this method again.
     */
    private void checkFinished() {
        indicator.showIndicator();
        // Results are delivered on the main thread and the subscription ends on destroy, so a late
        // reply cannot touch the views.
        prepareExam().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<Boolean>() {
                    @Override
                    public void onSuccess(Boolean finished) {
                        indicator.showContent();
                        // Posts a CommonUpdateEvent so subscribers can refresh before the clock
                        // starts.
                        EventBusHelper.post(new CommonUpdateEvent());
                        startTimer();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        indicator.showFailure();
                        ToastUtils.showError(error);
                    }
                });
    }

    public void startTimer() {
        // Emits 0, 1, 2 and so on one second apart, starting at once. take(countdown) keeps the
        // first countdown values, so with countdown 3600 the last tick is 3599, and completion
        // then calls finishExam.
        timerSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(countdown)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        finishExam();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onStart() {
                        reminderShown = false;
                    }

                    @Override
                    public void onNext(Long c) {
                        updateTimer(c);
                    }

                    private void updateTimer(Long c) {
                        elapsedSeconds = c;
                        // remind once when ten minutes are left
                        if (countdown - c <= 600 && !reminderShown) {
                            showRemindDialog();
                            reminderShown = true;
                        }
                        // Shows elapsed time, not remaining time: tick 125 displays 02:05, and
                        // minutes beyond 99 take more digits.
                        timerView.setText(String.format(Locale.US, "%02d:%02d", c / 60, c % 60));
                    }
                });
    }

    protected abstract void finishExam();

    /**
     * Called once in onCreate with the cover image view.
     */
    protected abstract void loadCover(ImageView cover);

    protected abstract Observable<Boolean> prepareExam();

    /**
     * Guarded so it does nothing before startTimer has started the timer or after it has stopped.
     */
    protected void stopTimer() {
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }

    @Override
    public void onBackPressed() {
        // Stops the timer before leaving, so a countdown still running cannot reach finishExam
        // while the screen closes.
        stopTimer();
        super.onBackPressed();
    }

    protected void showRemindDialog() {
        // The reminder dialog has only a close button that dismisses it, and the timer keeps
        // running behind it.
        DialogBuilderFactory.create(ExamTimingActivity.this).setMessage("距离考试结束还有10分钟哦～").setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Packs the metadata JSON and the countdown in seconds under the keys that onCreate reads.
     */
    protected static Intent createIntent(
            Context context,
            Class<?> target,
            ExamMetadata metadata,
            int countdownSeconds) {
        Intent intent = new Intent(context, target);
        intent.putExtra("metadata", Model.toJson(metadata));
        intent.putExtra("countdown", countdownSeconds);
        return intent;
    }
}
