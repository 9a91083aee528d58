/*
 * Presents the plan home screen: it binds to a PlanListView and its child UserPlanListView,
 * listens for position events and loads data through a PlanService model. loadPlans fetches the
 * user's plans, then the plan infos for the same plan key, and hands both cached lists to the view
 * on the main thread. A reset from the dialog calls fetchCheckinStatus and reloads on success.
 * onCreate must run before reload or any event, since it sets the views and planInfo that every
 * load reads.
 */
package com.solvilix.biz.plan.ui.impl;

import com.google.gson.JsonElement;
import com.solvilix.api.plan.model.PlanInfo;
import com.solvilix.api.plan.model.UserPlan;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.base.presenter.Releasable;
import com.solvilix.biz.common.mvp.BaseBizPresenter;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.misc.event.PositionEvent;
import com.solvilix.biz.plan.common.AppPlanInfo;
import com.solvilix.biz.plan.data.PlanService;
import com.solvilix.biz.plan.data.impl.PlanServiceImpl;
import com.solvilix.biz.plan.home.PlanListView;
import com.solvilix.biz.plan.home.UserPlanListView;
import com.solvilix.biz.plan.ui.PlanHomePresenter;
import com.solvilix.biz.plan.ui.listener.PlanRefreshListener;
import com.solvilix.biz.plan.ui.listener.PlanResetListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlanHomeFragment extends BaseBizPresenter implements PlanHomePresenter {

  private AppPlanInfo planInfo;
  /**
   * Refilled in place on each load; onEventMainThread reads its first entry for the quit dialog.
   */
  private List<UserPlan> userPlans = new ArrayList<>();
  private List<PlanInfo> planInfos = new ArrayList<>();

  private PlanListView planView;
  private UserPlanListView planDialog;

  @Override
  protected Releasable createModel() {
    return createService();
  }

  /**
   * Factory hook that createModel calls; a subclass can return another PlanService implementation.
   */
  protected PlanService createService() {
    return new PlanServiceImpl();
  }

  @Override
  protected void onCreate() {
    // Registration lets the event bus deliver PositionEvent to onEventMainThread; onDestroy
    // unregisters.
    EventBusHelper.register(this);
    this.planView = getView(PlanListView.class);
    this.planDialog = planView.getChildView(UserPlanListView.class);
    this.planView.setListener(new PlanRefreshListener() {
      @Override
      public void onRefresh() {
        loadPlans();
      }
    });

    this.planDialog.setListener(new PlanResetListener() {
      @Override
      public void onReset() {
        loadCheckin();
      }
    });
    // Set last, which is enough because the listeners above read planInfo only when they fire
    // later.
    this.planInfo = ((PlanService) getModel()).getAppPlanInfo();
  }

  @Override
  protected void onDestroy() {
    EventBusHelper.unregister(this);
    this.planView = null;
  }

  public void reload() {
    loadPlans();
  }

  private void loadPlans() {
    final String plan = planInfo.plan;
    planView.showLoading();
    // flatMap chains the two requests: the plan-info call starts only after the user plans arrive,
    // and a failure in either ends in onFailure.
    addSubscription(((PlanService) getModel()).fetchUserPlans(plan)
            .flatMap(new Func1<List<UserPlan>, Observable<List<PlanInfo>>>() {
              @Override
              public Observable<List<PlanInfo>> call(final List<UserPlan> userPlans) {
                // The user plans are cached on the main thread once the plan-info request returns,
                // so the success handler can pass both lists to the view together.
                // The "sentence" plan asks for plan-info type 0; every other plan asks for type 1.
                int type = StringUtils.equals(plan, "sentence") ? 0 : 1;
                return ((PlanService) getModel()).fetchPlanInfos(plan, type)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1<List<PlanInfo>>() {
                          @Override
                          public void call(List<PlanInfo> infos) {
                            PlanHomeFragment.this.userPlans.clear();
                            PlanHomeFragment.this.userPlans.addAll(userPlans);
                          }
                        });
              }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SBRespHandler<List<PlanInfo>>() {
              @Override
              public void onSuccess(List<PlanInfo> plans) {
                // By now doOnNext has refilled userPlans, so the view gets both lists from the
                // same load.
                PlanHomeFragment.this.planInfos.clear();
                PlanHomeFragment.this.planInfos.addAll(plans);
                planView.updatePlans(userPlans, planInfos);
                planView.showLoadingSuccess();
              }

              @Override
              public void onFailure(RespException error) {
                planView.showLoadingFailure();
                // Errors that isDataError accepts show only the failure state, with no toast.
                if (!isDataError(error)) {
                  planView.showToast(error.getMessage());
                }
              }
            })
    );
  }

  private void loadCheckin() {
    planView.showProgressDialog();
    addSubscription(((PlanService) getModel()).fetchCheckinStatus(planInfo.plan)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SBRespHandler<JsonElement>() {
              @Override
              public void onSuccess(JsonElement jsonElement) {
                // The plan reload starts before the progress dialog is dismissed and shows its own
                // loading state.
                if (planInfo != null) {
                  loadPlans();
                }
                planView.dismissProgressDialog();
              }

              @Override
              public void onFailure(RespException error) {
                planView.dismissProgressDialog();
                if (!isDataError(error)) {
                  planView.showToast(error.getMessage());
                }
              }
            })
    );
  }

  public void onEventMainThread(PositionEvent event) {
    if (event.getPosition() == PositionEvent.TYPE_FIRST) {
      // TYPE_FIRST opens the quit dialog with the check-in flag and the first cached plan's price;
      // userPlans must hold at least one plan, or get(0) throws IndexOutOfBoundsException.
      planDialog.showQuitDialog(((PlanService) getModel()).isCheckinEnabled(),
              userPlans.get(0).plan.price);
    } else if (event.getPosition() == PositionEvent.TYPE_SECOND) {
      // TYPE_SECOND reloads the plan list.
      loadPlans();
    }
  }

}
