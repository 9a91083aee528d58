/*
 * Wraps the report endpoints of ReportApi as RxJava observables: each method issues the API call
 * and flat-maps the resulting SBResponse through handleResponse inherited from BaseService, so
 * subscribers see the payload type instead of the wrapper. getInstance builds one shared instance
 * lazily from the client of SBClient, and the public constructor lets a caller supply its own
 * ReportApi.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.ReportApi;
import com.solvilix.biz.report.model.bean.SolvilixReportPage;
import com.solvilix.biz.report.model.bean.SolvilixReportReason;
import rx.Observable;
import rx.functions.Func1;

public class ReportService extends BaseService {

    private static volatile ReportService instance;
    private ReportApi api;

    /**
     * Synchronized, so concurrent first calls build only one instance; the Context matters only on
     * that first call.
     */
    public static synchronized ReportService getInstance(Context ctx) {
        if (instance == null) {
            instance = new ReportService(SBClient.getInstance(ctx).getClient().create(ReportApi.class));
        }
        return instance;
    }

    public ReportService(ReportApi api) {
        this.api = api;
    }

    public Observable<SolvilixReportPage> fetchReports() {
        return api.fetchReports().flatMap(new Func1<SBResponse<SolvilixReportPage>, Observable<SolvilixReportPage>>() {
            @Override
            public Observable<SolvilixReportPage> call(SBResponse<SolvilixReportPage> r) {
                return handleResponse(r);
            }
        });
    }

    /**
     * @param reason refer {@link SolvilixReportReason}
     */
    public Observable<JsonElement> postReport(String type, SolvilixReportReason reason) {
        // Type and reason are passed to the API unchanged.
        return api.postReport(type, reason).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return handleResponse(r);
            }
        });
    }


}
