/*
 * Shows whether the time machine can be opened, fetching its state from CheckinApiService on an IO
 * thread and rendering it on the main thread. onCreate wires the views in initViews before
 * loadState, because the response handlers write to those views. An IndicatorWrapper switches
 * between loading, content and failure, and its retry callback reruns loadState. The start button,
 * enabled only when the state says it can open, leads to TimeMachineTaskListActivity.
 */
package com.solvilix.biz.checkin.timemachine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvilix.api.checkin.CheckinApiService;
import com.solvilix.api.checkin.model.TimeMachineState;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.checkin.R;
import com.solvilix.biz.checkin.cview.TimeMachineView;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.util.SpanBuilder;

import rx.schedulers.Schedulers;

public class TimeMachineEntranceActivity extends SnapshotFeedbackActivity implements
    View.OnClickListener {

  private TextView timeMachineLabel;
  private TimeMachineView timeMachineView;
  private Button startButton;

  private IndicatorWrapper indicatorWrapper;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.biz_checkin_activity_timemachine_entrance);
    initViews();
    loadState();
  }

  private void initViews() {
    timeMachineLabel = findViewById(R.id.time_machine_label);
    timeMachineView = findViewById(R.id.time_machine);
    indicatorWrapper = findViewById(R.id.time_machine_indicator_wrapper);
    indicatorWrapper.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
      @Override
      public void onHandleFailure() {
        loadState();
      }
    });
    TextView topTextView = findViewById(R.id.time_machine_top_label);
    SpanBuilder topSpanBuilder = new SpanBuilder("连续打卡 ");
    // The 21 shown here is also the full progress value in showState and showCheckinTodayHint, so
    // change all three together.
    topSpanBuilder.append("21").setTextSize((int) getResources().getDimension(R.dimen.textsize17)).append(" 天，开启时光机，回到最近忘记打卡那天，填补日历上的空缺");
    topTextView.setText(topSpanBuilder.build());

    startButton = findViewById(R.id.time_machine_start);
    startButton.setOnClickListener(this);
  }

  /**
   * Each call puts the indicator back into loading first. Binding until DESTROY stops the handlers
   * from touching the views once the activity is gone.
   */
  private void loadState() {
    showIndicatorLoading();
    CheckinApiService.getInstance(this).fetchTimeMachineState()
        .subscribeOn(Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .compose(this.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
        .subscribe(new SBRespHandler<TimeMachineState>() {
          @Override public void onSuccess(TimeMachineState timeMachineState) {
            handleState(timeMachineState);
          }

          private void handleState(TimeMachineState state) {
            showState(state);
            showContent();
          }

          // An error picked out by isDataError1 is still shown as content, with the finish-today
          // hint; any other failure shows the retry indicator.
          @Override public void onFailure(RespException error) {
            if (isDataError1(error)) {
              showCheckinTodayHint();
              showContent();
            } else {
              showError();
            }
          }
        });
  }

  /**
   * numLeft is the number of days still needed. With numLeft 0, canOpen chooses between the
   * full-energy label and the no-gap label; otherwise the count is shown enlarged inside the
   * sentence. Progress counts up as numLeft falls: numLeft 5 gives 21 - 5 = 16.
   */
  private void showState(TimeMachineState state) {
    if (state.numLeft == 0) {
      if (state.canOpen) {//满能量
        timeMachineLabel.setText("时光机能量已经加载完毕");
      } else {//用户没有空缺
        timeMachineLabel.setText("你从未空缺打卡，简直太完美了，时光机留着以后再用吧");
      }
    } else {
      SpanBuilder spanBuilder =
          new SpanBuilder("时光机正在补充能量，还要 ").append("" + state.numLeft)
              .setTextSize((int) getResources().getDimension(R.dimen.textsize18))
              .append(" 天");
      timeMachineLabel.setText(spanBuilder.build());
    }

    startButton.setEnabled(state.canOpen);
    timeMachineView.setEnable(state.canOpen);
    timeMachineView.setProgress(21 - state.numLeft);
  }

  /**
   * Leaves the start button and the enabled state of the view as they were, and fills the progress
   * to the full 21.
   */
  private void showCheckinTodayHint() {
    timeMachineLabel.setText("完成今天的打卡就可以开启时光机了！");
    timeMachineView.setProgress(21);
  }

  @Override
  public void onClick(View v) {
    if (v == startButton) {
      startActivity(TimeMachineTaskListActivity.createIntent(this));
    }
  }

  private void showIndicatorLoading() {
    // The null checks keep these helpers harmless if the layout has no indicator view, since
    // findViewById then returns null.
    if (indicatorWrapper != null) {
      indicatorWrapper.showLoading();
    }
  }

  private void showContent() {
    if (indicatorWrapper != null) {
      indicatorWrapper.showContent();
    }
  }

  private void showError() {
    if (indicatorWrapper != null) {
      indicatorWrapper.showFailure();
    }
  }

  public static Intent createIntent(Context context) {
    return new Intent(context, TimeMachineEntranceActivity.class);
  }
}
