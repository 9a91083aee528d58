/*
 * Shows the outcome screen for a plan that has just succeeded or failed, then offers new plan
 * lengths to join. onCreate reads a notify JSON extra and a success flag, posts the notify event
 * when it is valid, wires the two plan cards and a share panel, and calls loadPlans. loadPlans
 * fetches the user's plans on an IO thread, keeps the first one whose state matches the success
 * flag, stores it in userPlan, then fetches the list of joinable plans into planInfos. On the main
 * thread, renderPlanState picks the card and then the success or failure layout. A card selection
 * comes back through onPlanSelected, which uses planInfos and hasRunningPlan from that load.
 */
package com.solvilix.biz.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.api.common.ShareUrls;
import com.solvilix.api.plan.PlanService;
import com.solvilix.api.plan.model.PlanInfo;
import com.solvilix.api.plan.model.UserPlan;
import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.model.PlanNotify;
import com.solvilix.biz.misc.event.TextEvent;
import com.solvilix.biz.misc.share.widget.SharePanel;
import com.solvilix.biz.misc.share.widget.SharePanelListener;
import com.solvilix.biz.plan.OnPlanSelectedListener;
import com.solvilix.biz.plan.R;
import com.solvilix.biz.plan.PlanUtils;
import com.solvilix.biz.plan.common.AppPlanInfo;
import com.solvilix.biz.plan.common.JoinPlanInfo;
import com.solvilix.biz.plan.view.NormalPlanCard;
import com.solvilix.biz.plan.view.SentencePlanCard;
import com.solvilix.biz.sns.QqShare;
import com.solvilix.biz.sns.SnsShareRouter;
import com.solvilix.biz.sns.WxShare;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import rx.functions.Func1;

/**
 * 计划成功失败的展示界面
 */

public class PlanNotificationActivity extends SnapshotFeedbackActivity implements OnPlanSelectedListener {

  //计划成功
  private boolean isSuccess;
  /**
   * Set when any fetched plan is in process. It is reset only in onCreate, so a
   * retry never clears it.
   */
  private boolean hasRunningPlan;
  //计划周期
  private int planPeriod;
  //完成天数
  private int numFinished;
  private ImageView statusIcon;
  private TextView statusText;
  private TextView timeText;

  private Button actionButton;

  private SharePanel sharePanel;
  //分享的信息
  private ShareUrls shareUrls;

  private IndicatorWrapper indicatorWrapper;

  private NormalPlanCard normalController;
  private SentencePlanCard sentenceController;

  private UserPlan userPlan;
  private AppPlanInfo appPlanInfo;
  /**
   * Filled only when the second request succeeds; while it is empty, onPlanSelected finds no match
   * and does nothing.
   */
  private List<PlanInfo> planInfos = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.biz_plan_activity_plan_notification);

    appPlanInfo = PlanUtils.getPlanInfo(PlanNotificationActivity.this);

    // An empty PlanNotify stands in when the extra is blank, so the isValid check below always has
    // an object.
    PlanNotify notify = new PlanNotify();
    String json = getIntent().getStringExtra("notify");
    if (StringUtils.isNotBlank(json)) {
      notify = Model.fromJson(json, PlanNotify.class);
    }

    if (notify.isValid()) {
      EventBusHelper.post(new TextEvent(notify.getEvent()));
    }

    hasRunningPlan = false;

    Intent intent = getIntent();
    isSuccess = intent.getBooleanExtra("success", true);

    statusIcon = (ImageView) findViewById(R.id.plan_status);
    statusText = (TextView) findViewById(R.id.tv_plan_status_des);
    timeText = (TextView) findViewById(R.id.tv_plan_status_time);
    actionButton = (Button) findViewById(R.id.btn_plan_action);

    View normalContainer = findViewById(R.id.container_normal_plan);
    normalController = new NormalPlanCard(PlanNotificationActivity.this, normalContainer);
    normalController.setListener(PlanNotificationActivity.this);
    View sentenceContainer = findViewById(R.id.container_sentence_plan);
    sentenceController = new SentencePlanCard(PlanNotificationActivity.this, sentenceContainer);
    sentenceController.setListener(PlanNotificationActivity.this);

    // WeChat and Moments are turned off when registerWx returns false, QZone when QQ is not
    // installed, and Weibo is always reported as disabled.
    sharePanel = new SharePanel(PlanNotificationActivity.this, new SharePanelListener() {
      @Override
      public boolean isWechatDisabled() {
        return !WxShare.registerWx(PlanNotificationActivity.this);
      }

      @Override
      public boolean isQzoneDisabled() {
        return !QqShare.isQqInstalled(PlanNotificationActivity.this);
      }

      @Override
      public boolean isWeiboDisabled() {
        return true;
      }

      @Override
      public boolean isMomentsDisabled() {
        return !WxShare.registerWx(PlanNotificationActivity.this);
      }

      @Override
      public void onShareTargetClick(int shareTarget) {
        // Every target does nothing until shareUrls is set, which happens only in
        // renderSuccessState. WECHAT and WECHAT_TIMELINE both share the wechat URL and differ
        // only in the last flag.
        switch (shareTarget) {
          case SharePanel.WECHAT:
            if (shareUrls != null) {
              WxShare.getInstance().shareWebpage(PlanNotificationActivity.this, getShareText(), getShareText(), shareUrls.wechat, true);
            }
            break;
          case SharePanel.WECHAT_TIMELINE:
            if (shareUrls != null) {
              WxShare.getInstance().shareWebpage(PlanNotificationActivity.this, getShareText(), getShareText(), shareUrls.wechat, false);
            }
            break;
          case SharePanel.QZONE:
            if (shareUrls != null) {
              QqShare.getInstance().shareToQzoneDefaultImage(PlanNotificationActivity.this, getShareText(), getShareText(), shareUrls.qzone);
            }
            break;
          case SharePanel.WEIBO:
            if (shareUrls != null) {
              SnsShareRouter.share(PlanNotificationActivity.this, getShareText(), shareUrls.weibo);
            }
            break;
        }
      }
    });

    indicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
    // Retrying after a failure reruns the whole chain with the same plan name.
    indicatorWrapper.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
      @Override
      public void onHandleFailure() {
        loadPlans(appPlanInfo.plan);
      }
    });

    loadPlans(appPlanInfo.plan);
  }

  /**
   * Any plan in process, seen while scanning the list or while filtering it, sets hasRunningPlan.
   * first() takes the first plan that is finished on success or failed on failure; when none
   * matches, first() signals an error, so onSuccess is not reached. The chosen plan becomes
   * userPlan before the plan list is fetched with cate 0 for "sentence" and 1 for anything else.
   */
  private void loadPlans(final String plan) {
    showIndicatorLoading();
    PlanService.getInstance(PlanNotificationActivity.this).fetchUserPlan(plan)
        .flatMap(new Func1<List<UserPlan>, rx.Observable<UserPlan>>() {
          @Override
          public rx.Observable<UserPlan> call(List<UserPlan> userPlans) {
              for (UserPlan p : userPlans) {
                  if (p.isInProcess()) {
                      hasRunningPlan = true;
                  }
              }
              return rx.Observable.from(userPlans);
          }
        })
        //去掉非当前计划的计划
        .filter(new Func1<UserPlan, Boolean>() {
          @Override
          public Boolean call(UserPlan userPlan) {
              if (userPlan.isInProcess()) {
                  hasRunningPlan = true;
              }
              return (isSuccess && userPlan.isFinished()) || (!isSuccess && userPlan.isFailed());
          }
        })
        .first()
        .flatMap(new Func1<UserPlan, rx.Observable<List<PlanInfo>>>() {
          @Override
          public rx.Observable<List<PlanInfo>> call(UserPlan curPlan) {
              userPlan = curPlan;
              int cate = StringUtils.equals(plan, "sentence") ? 0 : 1;
              return PlanService.getInstance(PlanNotificationActivity.this).fetchPlanInfo(plan, cate);
          }
        })
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
        .subscribe(new SBRespHandler<List<PlanInfo>>() {
          @Override
          public void onSuccess(List<PlanInfo> planInfoList) {
              planInfos.clear();
              planInfos.addAll(planInfoList);
              // userPlan was already set inside the chain, so both render paths can read it here.
              renderPlanState();
              showIndicatorContent();
          }

          @Override
          public void onFailure(RespException error) {
              showIndicatorFailure();
          }
        });
  }

  private void showIndicatorLoading() {
    if (indicatorWrapper != null) {
      indicatorWrapper.showLoading();
    }
  }

  private void showIndicatorContent() {
    if (indicatorWrapper != null) {
      indicatorWrapper.showContent();
    }
  }

  private void showIndicatorFailure() {
    if (indicatorWrapper != null) {
      indicatorWrapper.showFailure();
    }
  }

  private void renderPlanState() {
    AppPlanInfo planInfo = PlanUtils.getPlanInfo(this);
    // planType 1 shows the sentence card; any other value shows the normal card.
    if (planInfo.planType == 1) {
      normalController.hide();
      sentenceController.show();
    } else {
      normalController.show();
      sentenceController.hide();
    }
    if (isSuccess) {
      // 成功
      renderSuccessState();
    } else {
      // 失败
      renderFailedState();
    }
  }

  private void renderFailedState() {
    statusText.setText("抱歉，计划失败");
    actionButton.setText("查看详情");
    // The failure layout hides the date range, and its button opens PlanDetailActivity for the
    // plan chosen in loadPlans.
    timeText.setVisibility(View.GONE);
    statusIcon.setBackgroundResource(R.drawable.biz_plan_icon_plan_sorry);
    actionButton.setBackgroundResource(R.drawable.biz_plan_bg_plan_notification_failed);
    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(PlanDetailActivity.createIntent(PlanNotificationActivity.this, userPlan));
      }
    });
  }

  private void renderSuccessState() {
    statusText.setText("恭喜你通过了计划");
    timeText.setVisibility(View.VISIBLE);
    actionButton.setText("炫耀一下");
    statusIcon.setBackgroundResource(R.drawable.biz_plan_icon_plan_trophy);
    //补全计划完成信息
    shareUrls = userPlan.shareUrls;
    planPeriod = userPlan.plan.period;
    numFinished = userPlan.numFinished;
    String start = formatDate(userPlan.dateJoined);
    String end = formatDate(userPlan.dateExpired);
    timeText.setText(String.format("%s - %s", start, end));
    actionButton.setBackgroundResource(R.drawable.biz_plan_bg_plan_notification_success);
    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sharePanel.show();
      }
    });
  }

  private String getShareText() {
    return PlanUtils.buildShareText(PlanNotificationActivity.this, planPeriod, numFinished);
  }


  /**
   * Turns "2020-01-30" into "2020.01.30"; other shapes are returned trimmed, and null gives "".
   */
  private String formatDate(String date) {
    StringBuilder builder = new StringBuilder();
    String[] tmp = StringUtils.split(date, "-");
    if (tmp != null && tmp.length == 3) {
      builder.append(StringUtils.join(tmp, "."));
    } else {
      builder.append(StringUtils.trimToEmpty(date));
    }
    return builder.toString();
  }

  @Override
  public void onPlanSelected(int period) {
      if (!hasRunningPlan) {
          for (PlanInfo info : planInfos) {
              if (info.period == period) {
                  JoinPlanInfo joinPlanInfo = new JoinPlanInfo();
                  joinPlanInfo.id = info.id;
                  joinPlanInfo.period = period;
                  joinPlanInfo.coins = info.coins;
                  joinPlanInfo.price = info.price;

                  startActivity(JoinPlanConfirmActivity.createIntent(this, joinPlanInfo));
                  return;
              }
          }
      } else {
          new AlertDialog.Builder(PlanNotificationActivity.this)
                  .setMessage("有正在进行的计划")
                  .setPositiveButton("确认", null)
                  .show();
      }
  }

  /**
   * onCreate reads these two extras back: "notify" as JSON and "success" as the outcome flag.
   */
  public static Intent createIntent(Context context, PlanNotify notify, boolean isSuccess) {
      Intent intent = new Intent(context, PlanNotificationActivity.class);
      intent.putExtra("notify", Model.toJson(notify));
      intent.putExtra("success", isSuccess);
      return intent;
  }
}
