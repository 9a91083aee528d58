/*
 * Lists the four make-up tasks (speaking, reading, listening, words) for the day the time machine
 * goes back to, and submits the make-up check-in once all are done. loadTaskList fetches the list,
 * keeps it in taskList and fills the counters and the date label. The submit button is enabled
 * only when no task has anything left. Tapping a task opens the matching app or its store page, or
 * returns to this app's home when this app serves that task; reading first asks for a source
 * through ReadingSourceDialog. A successful submit opens TimeShuttleSuccessActivity with the
 * list's date and the check-in the server returned.
 */
package com.solvilix.biz.checkin.timemachine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvilix.api.checkin.CheckinApiService;
import com.solvilix.api.checkin.model.TimeMachineCheckin;
import com.solvilix.api.checkin.model.TimeMachineTaskList;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.checkin.R;
import com.solvilix.biz.common.BizActivity;
import com.solvilix.biz.common.app.AppCategoryHelper;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.util.SpanBuilder;

import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

import rx.schedulers.Schedulers;

/**
 * 时光机任务列表
 */
public class TimeMachineTaskListActivity extends BizActivity
    implements View.OnClickListener {

  private TextView labelView;

  /**
   * Enabled by showTaskList only when all four numLeft values are zero.
   */
  private Button remedyButton;

  private TextView speakCountView;
  private TextView speakFinishedView;
  private TextView readCountView;
  private TextView readFinishedView;
  private TextView listenCountView;
  private TextView listenFinishedView;
  private TextView wordsCountView;
  private TextView wordsFinishedView;

  private View speakContainer;
  private View readContainer;
  private View listenContainer;
  private View wordsContainer;

  private IndicatorWrapper indicatorWrapper;
  /**
   * Last loaded list. submitCheckin reads its id and navigateToSuccess reads its date, so both
   * depend on a successful load.
   */
  private TimeMachineTaskList taskList;
  private ReadingSourceDialog readingSourceDialog;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.biz_checkin_activity_timemachine_task_list);
    initViews();
    loadTaskList();
  }

  /**
   * Clicks are routed per task by onClick, which accepts either a task's container or its finished
   * view.
   */
  private void initViews() {
    indicatorWrapper = findViewById(R.id.indicator_wrapper);
    labelView = findViewById(R.id.task_list_label);
    remedyButton = findViewById(R.id.remedy_task_list);
    remedyButton.setOnClickListener(this);

    speakContainer = findViewById(R.id.task_list_speak_container);
    readContainer = findViewById(R.id.task_list_read_container);
    listenContainer = findViewById(R.id.task_list_listen_container);
    wordsContainer = findViewById(R.id.task_list_words_container);

    speakContainer.setOnClickListener(this);
    readContainer.setOnClickListener(this);
    listenContainer.setOnClickListener(this);
    wordsContainer.setOnClickListener(this);

    speakCountView = findViewById(R.id.task_list_speak_count);
    speakFinishedView = findViewById(R.id.task_list_speak_finished);
    readCountView = findViewById(R.id.task_list_read_count);
    readFinishedView = findViewById(R.id.task_list_read_finished);
    listenCountView = findViewById(R.id.task_list_listen_count);
    listenFinishedView = findViewById(R.id.task_list_listen_finished);
    wordsCountView = findViewById(R.id.task_list_words_count);
    wordsFinishedView = findViewById(R.id.task_list_words_finished);

    speakCountView.setOnClickListener(this);
    speakFinishedView.setOnClickListener(this);
    readFinishedView.setOnClickListener(this);
    listenFinishedView.setOnClickListener(this);
    wordsFinishedView.setOnClickListener(this);

    indicatorWrapper.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
      @Override
      public void onHandleFailure() {
        loadTaskList();
      }
    });

    // Created once and reused for every reading tap. Its listener dismisses the dialog first and
    // then passes the chosen code name to openSourceApp.
    readingSourceDialog = new ReadingSourceDialog();
    readingSourceDialog.setListener(new ReadingSourceDialog.SourceSelectListener() {
      @Override
      public void onSourceSelected(String codeName) {
        if ("news".equals(codeName)) {
          readingSourceDialog.dismiss();
          openSourceApp("news");
        } else if ("reader".equals(codeName)) {//阅读
          readingSourceDialog.dismiss();
          openSourceApp("reader");
        }
      }
    });
  }

  /**
   * Loading is shown first; success swaps in the content and failure shows the indicator, whose
   * retry calls this method again. Binding until DESTROY stops callbacks after the activity is
   * gone.
   */
  private void loadTaskList() {
    showIndicatorLoading();
    CheckinApiService.getInstance(this).fetchTaskList()
        .subscribeOn(Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .compose(this.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
        .subscribe(new SBRespHandler<TimeMachineTaskList>() {
          @Override public void onSuccess(TimeMachineTaskList taskList) {
            handleTaskList(taskList);
          }

          private void handleTaskList(TimeMachineTaskList taskList) {
            showTaskList(taskList);
            showContent();
          }

          @Override public void onFailure(RespException error) {
            showError();
          }
        });
  }

  private void showTaskList(TimeMachineTaskList taskList) {
    this.taskList = taskList;
    // Each finished count is numToday minus numLeft: numToday 10 with numLeft 3 shows 10 and 7.
    // Locale.US keeps the digits ASCII whatever the device locale is.
    speakCountView.setText(String.format(Locale.US, "%d", taskList.speak.numToday));
    speakFinishedView.setText(String.format(Locale.US, "%d", taskList.speak.numToday - taskList.speak.numLeft));
    readCountView.setText(String.format(Locale.US, "%d", taskList.read.numToday));
    readFinishedView.setText(String.format(Locale.US, "%d", taskList.read.numToday - taskList.read.numLeft));
    listenCountView.setText(String.format(Locale.US, "%d", taskList.listen.numToday));
    listenFinishedView.setText(String.format(Locale.US, "%d", taskList.listen.numToday - taskList.listen.numLeft));
    wordsCountView.setText(String.format(Locale.US, "%d", taskList.bdc.numToday));
    wordsFinishedView.setText(String.format(Locale.US, "%d", taskList.bdc.numToday - taskList.bdc.numLeft));

    // timeMachineDate is expected as hyphen-separated year, month and day. The first hyphen
    // becomes 年, the remaining one becomes 月, and 日 is appended, so YYYY-MM-DD reads YYYY年MM月DD日.
    // The hour comes from the device clock, so at 14 o'clock the text ends in 的14点.
    String date = taskList.timeMachineDate.replaceFirst("-","年").replace("-","月") + "日";
    String time = date + "的" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "点";
    // Three spans: a grey lead-in, the date and hour in green, then a grey remainder.
    SpanBuilder spanBuilder = new SpanBuilder("你回到了 ").setColor(getResources().getColor(R.color.color_base_text3));
    spanBuilder.append(time).setColor(getResources().getColor(R.color.biz_checkin_color_0a8_green));
    spanBuilder.append("，现在可以重新打卡啦，但时空扭曲，打卡任务突然变多了：").setColor(getResources().getColor(R.color.color_base_text3));
    labelView.setText(spanBuilder.build());

    remedyButton.setEnabled(taskList.bdc.numLeft == 0
        && taskList.listen.numLeft == 0
        && taskList.read.numLeft == 0
        && taskList.speak.numLeft == 0);
  }

  @Override
  public void onClick(View v) {
    // Reading goes to choice_read_app, which opens the source dialog rather than a single app.
    if (v == remedyButton) {
      submitCheckin();
    } else if (v == listenFinishedView || v == listenContainer) {
      openSourceApp("listen");
    } else if (v == readFinishedView || v == readContainer) {
      openSourceApp("choice_read_app");
    } else if (v == speakContainer || v == speakFinishedView) {
      openSourceApp("speak");
    } else if (v == wordsFinishedView || v == wordsContainer) {
      openSourceApp("bdc");
    }
  }

  /**
   * Reads taskList.id, so it depends on a successful earlier load. On success the next screen is
   * started before the progress dialog is dismissed.
   */
  private void submitCheckin() {
    showProgressDialog();
    CheckinApiService.getInstance(this).timeMachineCheckin(taskList.id)
        .subscribeOn(Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .compose(TimeMachineTaskListActivity.this.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
        .subscribe(new SBRespHandler<TimeMachineCheckin>() {
          @Override public void onSuccess(TimeMachineCheckin timeMachineCheckin) {
            handleCheckin(timeMachineCheckin);
          }

          private void handleCheckin(TimeMachineCheckin timeMachineCheckin) {
            navigateToSuccess(timeMachineCheckin);
            TimeMachineTaskListActivity.this.dismissProgressDialog();
          }

          // handleCommonException is tried first; only when it returns false is the error message
          // shown as a toast.
          @Override public void onFailure(RespException error) {
            if (!TimeMachineTaskListActivity.this.handleCommonException(error)) {
              TimeMachineTaskListActivity.this.showToast(error.getMessage());
            }
          }
        });
  }

  private void navigateToSuccess(TimeMachineCheckin checkin) {
    startActivity(TimeShuttleSuccessActivity.createIntent(this, taskList.timeMachineDate, checkin));
  }

  /**
   * When this app's own category equals the requested code name, the user is sent to this app's
   * home instead of another app. Otherwise each code name maps to one package, choice_read_app
   * opens the source dialog, and any other name does nothing.
   */
  private void openSourceApp(String appCodeName) {
    if (StringUtils.equals(AppCategoryHelper.categoryOfCodeName(getPackageName()), appCodeName)) {
      goBackHome();
    } else {
      if ("bdc".equals(appCodeName)) {//背单词
        openAppOrMarket("com.solvilix.words");
      } else if ("listen".equals(appCodeName)) {//听力
        openAppOrMarket("com.solvilix.listen");
      } else if ("speak".equals(appCodeName)) {//口语
        openAppOrMarket("com.solvilix.speak");
      } else if ("news".equals(appCodeName)) {
        openAppOrMarket("com.solvilix.news");
      } else if ("reader".equals(appCodeName)) {//阅读
        openAppOrMarket("com.solvilix.reader");
      } else if ("choice_read_app".equals(appCodeName)) {//任选
        showReadingSourceDialog();
      }
    }
  }

  /**
   * A null launch intent means the package is not installed or has no launcher entry. The store
   * page is then opened through a market: URI, and any exception it throws, such as when no
   * activity handles it, is dropped.
   */
  private void openAppOrMarket(String packageName) {
    Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
    if (intent == null) {
      try {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
      } catch (Exception e) {
      }
    } else {
      startActivity(intent);
    }
  }

  private void goBackHome() {
    try {
      Intent intent = new Intent();
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.setAction("com.solvilix.backhome");
      intent.setData(Uri.parse("solvilix://" + getPackageName()));
      startActivity(intent);
    } catch (Exception e) {
    }
  }

  /**
   * The isAdded check makes a repeated tap do nothing while the same dialog instance is already
   * showing.
   */
  private void showReadingSourceDialog() {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    if (!readingSourceDialog.isAdded()) {
      readingSourceDialog.show(ft, "dialog");
    }
  }

  private void showIndicatorLoading() {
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
    return new Intent(context, TimeMachineTaskListActivity.class);
  }
}
