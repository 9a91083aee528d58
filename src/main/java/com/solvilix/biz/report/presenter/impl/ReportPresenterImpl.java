/*
 * Drives the report screen: on creation it takes the ReportView and registers itself as that
 * view's listener, so the view can call submitReport when its send item is tapped. loadReport
 * fetches the reason page and remembers the reported URL; submitReport later posts the chosen
 * reason with that URL. Both requests run on the io scheduler, deliver to the main thread and are
 * handed to addSubscription, and their results go back to the view or to a toast.
 */
package com.solvilix.biz.report.presenter.impl;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.base.presenter.Releasable;
import com.solvilix.biz.common.mvp.BaseBizPresenter;
import com.solvilix.biz.common.mvp.ToastUtils;
import com.solvilix.biz.report.presenter.ReportPresenter;
import com.solvilix.biz.report.presenter.ReportSubmitter;
import com.solvilix.biz.report.view.ReportView;
import com.solvilix.biz.report.model.ReportModel;
import com.solvilix.biz.report.model.impl.ReportModelImpl;
import com.solvilix.biz.report.model.bean.SolvilixReportPage;
import com.solvilix.biz.report.model.bean.SolvilixReportReason;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReportPresenterImpl extends BaseBizPresenter implements ReportSubmitter, ReportPresenter {

  private ReportView view;
  private String reportUrl;

  /**
   * Builds a new ReportModelImpl on each call, the same as createModel.
   */
  protected Releasable createScope() {
    return createModel();
  }

  @Override
  protected ReportModel createModel() {
    return new ReportModelImpl();
  }

  @Override
  protected void onCreate() {
    view = getView(ReportView.class);
    view.setListener(this);
  }

  @Override
  protected void onDestroy() {
    view = null;
  }

  @Override
  public void loadReport(String reportUrl) {
    loadReportPage();
    // Only submitReport reads reportUrl, so storing it after the fetch starts is enough as long as
    // no submit happens before loadReport.
    this.reportUrl = reportUrl;
  }

  private void loadReportPage() {
    addSubscription(((ReportModel) getModel())
        .fetchReportPage()
        // request on io thread
        .subscribeOn(Schedulers.io())
        // observe on android UI thread
        .observeOn(AndroidSchedulers.mainThread())
        // subscribe
        .subscribe(new SBRespHandler<SolvilixReportPage>() {
          @Override
          public void onSuccess(SolvilixReportPage reports) {
            showReportPage(reports);
          }

          public void showReportPage(SolvilixReportPage reports) {
            // Replaces the adapter's items with the page's objects list.
            view.showReports(reports.objects);
          }

          @Override
          public void onFailure(RespException error) {
            // On failure the list keeps whatever it showed before; only an error toast appears.
            ToastUtils.showError(error);
          }
        }));
  }

  @Override
  public void submitReport(String reasonId) {
    SolvilixReportReason reason = new SolvilixReportReason();
    reason.reasonId = reasonId;
    addSubscription(((ReportModel) getModel()).submitReport(reportUrl, reason)
        // request on io thread
        .subscribeOn(Schedulers.io())
        // observe on android UI thread
        .observeOn(AndroidSchedulers.mainThread())
        // subscribe
        .subscribe(new SBRespHandler<JsonElement>() {
          @Override
          public void onSuccess(JsonElement data) {
            onReportSubmitted(data);
          }
          public void onReportSubmitted(JsonElement data) {
            // Finishes the activity, then shows a confirmation toast.
            view.close();
            ToastUtils.showMessage("已举报");
          }

          @Override
          public void onFailure(RespException error) {
            ToastUtils.showError(error);
          }
        }));
  }
}
