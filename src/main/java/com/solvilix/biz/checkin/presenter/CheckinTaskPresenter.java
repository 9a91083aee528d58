/*
 * Turns a check-in's review tasks into two lists for an IUnableCheckinView and handles clicks on
 * them. onCheckin starts an app-list request off the main thread; on success, apps whose code name
 * starts with com.solvilix are kept, the tasks are split into the current app's task, in-plan
 * tasks and the rest, and each list is ordered and shown. onTaskClick later uses the kept apps to
 * choose where to go.
 */
package com.solvilix.biz.checkin.presenter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import rx.schedulers.Schedulers;

import com.solvilix.api.checkin.model.Checkin;
import com.solvilix.api.checkin.model.CheckinReviewTask;
import com.solvilix.api.mobile.MobileService;
import com.solvilix.api.mobile.model.App;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.checkin.contract.CheckinListener;
import com.solvilix.biz.checkin.fragment.CheckinFragmentView;
import com.solvilix.biz.checkin.view.IUnableCheckinView;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.app.AppCategoryHelper;

public class CheckinTaskPresenter implements CheckinListener,
    IUnableCheckinView.OnTaskClickListener {

  private SnapshotFeedbackActivity context;
  private CheckinFragmentView checkinView;
  private IUnableCheckinView unableCheckinView;
  private List<App> apps = new ArrayList<>();

  private List<CheckinReviewTask> inPlanTasks = new ArrayList<>();
  private List<CheckinReviewTask> otherTasks = new ArrayList<>();

  private CheckinReviewTask todayTask;

  public CheckinTaskPresenter(SnapshotFeedbackActivity context, CheckinFragmentView view,
      IUnableCheckinView unableCheckinView) {
    this.context = context;
    this.checkinView = view;
    this.unableCheckinView = unableCheckinView;
    this.unableCheckinView.setListener(this);
  }

  @Override public void onCheckin(Checkin checkin) {
    // A missing check-in or task list starts no request and shows no lists.
    if (checkin == null || checkin.tasks == null) {
      return;
    }
    fetchApps(checkin.tasks);
  }

  private void fetchApps(final List<CheckinReviewTask> tasks) {
    // The request runs on the io scheduler and its callbacks on the main thread, where views can
    // be touched.
    MobileService.getInstance(context).getAndroidApps()
        .subscribeOn(Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new SBRespHandler<List<App>>() {
          @Override public void onSuccess(List<App> data) {
            onAppsLoaded(data);
          }

          public void onAppsLoaded(List<App> data) {
            // The reply can arrive after the screen is gone, so nothing is shown once the activity
            // is not alive; a null list also shows nothing.
            if (!checkinView.isActivityAlive()) {
              return;
            }
            if (data != null) {
              for (App app : data) {
                // Only apps whose code name starts with com.solvilix are kept for keyword lookup.
                if (app.codeName.startsWith("com.solvilix")) {
                  apps.add(app);
                }
              }

              classifyTasks(tasks);
              showInPlanTasks();
              showOtherTasks();
            }
          }

          @Override public void onFailure(RespException error) {
            if (!checkinView.isActivityAlive()) {
              return;
            }
            // Errors the view does not handle itself are shown as a toast of their message.
            if (!checkinView.handleException(error)) {
              checkinView.toast(error.getMessage());
            }
          }
        });
  }

  private void classifyTasks(List<CheckinReviewTask> tasks) {
    // The task named like the current app becomes todayTask and stays out of both lists; the rest
    // split on isInPlan being exactly 1.
    for (CheckinReviewTask task : tasks) {
      if (StringUtils.equals(checkinView.getCurrentAppName(), task.name)) {
        todayTask = task;
        continue;
      }
      if (task.isInPlan == 1) {
        inPlanTasks.add(task);
      } else {
        otherTasks.add(task);
      }
    }
  }

  private void showInPlanTasks() {
    List<CheckinReviewTask> tmp = new ArrayList<>();
    // Tasks with some left move to the front in reverse order, done ones to the back in order:
    // A(2), B(0), C(1) becomes C, A, B.
    for (CheckinReviewTask task : inPlanTasks) {
      if (task.meta.numLeft != 0) {
        tmp.add(0, task);
      } else {
        tmp.add(task);
      }
    }

    inPlanTasks.clear();
    inPlanTasks.addAll(tmp);

    // todayTask goes first while it has some left, last when done.
    if (todayTask != null) {
      if (todayTask.meta.numLeft == 0) {
        inPlanTasks.add(todayTask);
      } else {
        inPlanTasks.add(0, todayTask);
      }
    }
    List<IUnableCheckinView.Data> data = new ArrayList<>();
    for (CheckinReviewTask task : inPlanTasks) {
      data.add(toUnableData(task));
    }
    unableCheckinView.showTodoTasks(data);
  }

  private void showOtherTasks() {
    List<CheckinReviewTask> tmp = new ArrayList<>();
    // The opposite order: done tasks move to the front reversed, so D(0), E(3), F(0) becomes F, D,
    // E.
    for (CheckinReviewTask task : otherTasks) {
      if (task.meta.numLeft == 0) {
        tmp.add(0, task);
      } else {
        tmp.add(task);
      }
    }

    otherTasks.clear();
    otherTasks.addAll(tmp);

    List<IUnableCheckinView.Data> data = new ArrayList<>();
    for (CheckinReviewTask task : otherTasks) {
      data.add(toUnableData(task));
    }
    unableCheckinView.showMoreTasks(data);
  }

  private IUnableCheckinView.Data toUnableData(CheckinReviewTask task) {
    return new IUnableCheckinView.Data(task.name, task.meta.numLeft);
  }

  @Override public void onTaskClick(String keyword) {
    // The current app's task returns to it; otherwise the kept apps are filtered by the keyword's
    // category, and only a single match opens directly, with none or several opening the app list.
    if (StringUtils.equals(checkinView.getCurrentAppName(), keyword)) {
      checkinView.returnToApp();
    } else {
      List<App> tmps = AppCategoryHelper.filterAppsByCategory(keyword, apps);
      if (tmps.size() == 1) {
        checkinView.openApp(tmps.get(0).codeName);
      } else {
        checkinView.openAppList();
      }
    }
  }
}
