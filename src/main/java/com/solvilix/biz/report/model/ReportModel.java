/*
 * Declares the two network calls of the report screen: fetching the page of selectable reasons,
 * and posting one reason for a given reported URL.
 */
package com.solvilix.biz.report.model;

import com.google.gson.JsonElement;
import com.solvilix.biz.common.mvp.BizModel;
import com.solvilix.biz.report.model.bean.SolvilixReportPage;
import com.solvilix.biz.report.model.bean.SolvilixReportReason;

import rx.Observable;

/**
 * model interface: report
 *
 */
public interface ReportModel extends BizModel {

  Observable<SolvilixReportPage> fetchReportPage();

  Observable<JsonElement> submitReport(String reportUrl, SolvilixReportReason reportReason);
}
