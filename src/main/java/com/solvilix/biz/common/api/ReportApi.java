package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.report.model.bean.SolvilixReportPage;
import com.solvilix.biz.report.model.bean.SolvilixReportReason;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;

/**
 * Reports: the reasons to choose from, and sending one against the report URL the server gave the
 * reported item (a comment's report_url, relative to the API base or absolute).
 */
public interface ReportApi {

    @GET("api/v1/report/reason/")
    Observable<SBResponse<SolvilixReportPage>> fetchReports();

    @POST
    Observable<SBResponse<JsonElement>> postReport(@Url String reportUrl, @Body SolvilixReportReason reason);
}
