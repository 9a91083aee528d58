/*
 * Backs each report call with the ReportService instance for the application context and returns
 * its Observable without scheduling or subscribing; the presenter picks threads and subscribes.
 */
package com.solvilix.biz.report.model.impl;

import com.google.gson.JsonElement;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.api.service.ReportService;
import com.solvilix.biz.common.mvp.BaseBizModel;
import com.solvilix.biz.report.model.ReportModel;
import com.solvilix.biz.report.model.bean.SolvilixReportPage;
import com.solvilix.biz.report.model.bean.SolvilixReportReason;

import rx.Observable;

/**
 * ReportModel implementation
 *
 */
public class ReportModelImpl extends BaseBizModel implements ReportModel {

  @Override
  public Observable<SolvilixReportPage> fetchReportPage() {
    return ReportService.getInstance(AppContextHolder.getContext()).fetchReports();
  }

  @Override
  public Observable<JsonElement> submitReport(String reportUrl, SolvilixReportReason reportReason) {
    // The URL and reason pass through unchanged, so a null reason id from the view reaches the
    // service as is.
    return ReportService.getInstance(AppContextHolder.getContext()).postReport(reportUrl, reportReason);
  }
}
