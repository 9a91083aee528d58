/*
 * Full-screen, keep-screen-on timer for a writing exam. onCreate parses the metadata, uses its
 * countdown as a number of seconds, lets the subclass load the cover and starts a one-second
 * RxJava interval. Each tick updates the timer text. Once ten minutes or less remain, a single
 * reminder dialog appears along with an optional tip sound. onTimingFinished runs when the
 * interval completes or when the finish button is pressed. stopTimer runs on that button and in
 * onDestroy so the subscription ends with the activity.
 */
package com.solvilix.biz.exam.assistant.main.common.writing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.base.http.Model;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.cview.DialogBuilderFactory;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.common.media.download.MediaDownloadUtils;
import com.solvilix.biz.exam.assistant.common.media.player.AudioPlayerManager;
import com.solvilix.biz.exam.assistant.common.media.player.MediaSource;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public abstract class WritingTimingActivity extends SnapshotFeedbackActivity {

  protected TextView timerView;

  protected ImageView coverView;

  protected WritingExamMetadata metadata;

  private Subscription timerSubscription;

  private int countdownSeconds;

  private boolean warningShown;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    setContentView(R.layout.biz_exam_activity_base_writing_timing);
    metadata =
        Model.fromJson(getIntent().getStringExtra("exam_meta"), WritingExamMetadata.class);
    // The countdown is read once at creation. Changing metadata later does not change the running
    // timer.
    countdownSeconds = metadata.countdown;

    timerView = (TextView) findViewById(R.id.exam_timer);
    coverView = (ImageView) findViewById(R.id.exam_cover);
    ((Button) findViewById(R.id.exam_finish)).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The timer stops first so that onCompleted cannot call onTimingFinished a second time.
        stopTimer();
        onTimingFinished();
      }
    });

    loadCover(coverView);

    startTimer();
  }

  @Override protected void onDestroy() {
    stopTimer();

    super.onDestroy();
  }

  protected abstract void onTimingFinished();

  public void startTimer() {
    // interval emits 0 at once and then one value per second. take(countdownSeconds) limits the
    // count, so with 3600 the ticks run 0..3599 and onCompleted follows. With 0 it completes
    // without any tick.
    timerSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
        .take(countdownSeconds)
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Long>() {
          @Override public void onStart() {
            // The flag is reset on each new subscription, so restarting the timer can show the
            // reminder again.
            warningShown = false;
          }

          @Override public void onCompleted() {
            onTimingFinished();
          }

          @Override public void onError(Throwable e) {

          }

          @Override public void onNext(Long tick) {
            // Remaining seconds are countdown minus tick. With 3600, tick 3000 leaves 600 ≤ 600
            // and the dialog appears once. With a countdown of 600 or less, it appears on tick 0.
            if (countdownSeconds - tick <= 10 * 60 && !warningShown) {
              showRemindDialog();
              warningShown = true;
            }

            // Shows elapsed time counting up, not time remaining. Tick 125 gives "02:05", and
            // minutes past 99 print with three digits.
            timerView.setText(
                String.format(Locale.US, "%02d:%02d", tick / 60, tick % 60));
          }
        });
  }

  protected void stopTimer() {
    // The guard makes repeated calls do nothing after the first, for example the finish button
    // followed later by onDestroy.
    if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
      timerSubscription.unsubscribe();
    }
  }

  protected abstract void loadCover(ImageView coverView);

  private void showRemindDialog() {
    DialogBuilderFactory.create(this).setMessage("距离考试结束还有10分钟哦～")
        .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .show();

    // 播放alert音效
    if (!TextUtils.isEmpty(metadata.tipAudioKey)) {
      // The tip sound plays only when a tip audio key is set. It is read from the local file that
      // MediaDownloadUtils maps from the book id and key.
      AudioPlayerManager.getInstance().getDefaultPlayer().play(
          new MediaSource(
              MediaDownloadUtils.getLocalFile(metadata.bookId, metadata.tipAudioKey)
                  .getAbsolutePath()), 0, 0, null);
    }
  }

  /**
   * The "exam_meta" key must match the one read in onCreate.
   */
  protected static Intent createIntent(Context context, Class clazz, WritingExamMetadata metadata) {
    Intent intent = new Intent(context, clazz);
    intent.putExtra("exam_meta", Model.toJson(metadata));
    return intent;
  }
}
