/*
 * Exposes plan endpoints for listing plan info and user plans, and for joining or quitting a plan,
 * each as an observable. One shared instance is built lazily by getInstance from the SBClient's
 * client. Every method forwards its arguments to the matching PlanApi call and flatMaps the
 * SBResponse through the inherited fromResponse, so callers see the payload rather than the
 * wrapper.
 */
package com.solvilix.api.plan;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.api.BaseApiService;
import com.solvilix.api.plan.model.PlanInfo;
import com.solvilix.api.plan.model.UserPlan;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class PlanService extends BaseApiService {
    private static PlanService instance;

    /**
     * Only the first call's Context is used; later calls return the cached instance.
     */
    public synchronized static PlanService getInstance(Context context) {
        if (instance == null) {
            PlanApi exampleApi = SBClient.getInstance(context).getClient().create(PlanApi.class);
            instance = new PlanService(exampleApi);
        }
        return instance;
    }

    private PlanApi api;

    private PlanService(PlanApi api) {
        this.api = api;
    }

    /**
     * categoryId and canJoin are forwarded as given; the int is not interpreted here.
     */
    public Observable<List<PlanInfo>> fetchPlanInfo(String categoryId, int canJoin) {
        return api.fetchPlanInfo(categoryId, canJoin).flatMap(new Func1<SBResponse<List<PlanInfo>>, Observable<List<PlanInfo>>>() {
            @Override
            public Observable<List<PlanInfo>> call(SBResponse<List<PlanInfo>> planInfoSBResponse) {
                return fromResponse(planInfoSBResponse);
            }
        });
    }

    public Observable<List<UserPlan>> fetchUserPlan(String status) {
        return api.fetchUserPlan(status).flatMap(new Func1<SBResponse<List<UserPlan>>, Observable<List<UserPlan>>>() {
            @Override
            public Observable<List<UserPlan>> call(SBResponse<List<UserPlan>> planInfoSBResponse) {
                return fromResponse(planInfoSBResponse);
            }
        });
    }

    /**
     * Returns the reply as an untyped JsonElement; planId and item_id are forwarded unchanged.
     */
    public Observable<JsonElement> joinUserPlan(String planId, long item_id) {
        return api.joinUserPlan(planId, item_id).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> response) {
                return fromResponse(response);
            }
        });
    }

    /**
     * Quitting is keyed by learnId rather than the planId used for joining, and it also returns a
     * raw JsonElement.
     */
    public Observable<JsonElement> quitUserPlan(String learnId) {
        return api.quitUserPlan(learnId).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> response) {
                return fromResponse(response);
            }
        });
    }
}
