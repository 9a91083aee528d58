/*
 * Wraps the academy endpoints of AcademyApi as RxJava Observables. One shared instance is built
 * lazily and holds the api made from SBClient's client. Each method makes one api call and
 * flatMaps the SBResponse wrapper through the inherited handleResponse, so subscribers receive
 * only the payload type. The api reference is the only state kept between calls.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.AcademyApi;
import com.solvilix.biz.common.model.Academy;
import com.solvilix.biz.common.model.Lecture;
import com.solvilix.biz.common.model.LiveToken;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class AcademyService extends BaseService {

    private AcademyApi api;

    /**
     * Takes the api directly, so a caller can supply any AcademyApi implementation without going
     * through getInstance.
     */
    public AcademyService(AcademyApi api) {
        this.api = api;
    }

    /**
     * Shared instance, null until the first getInstance call; it is written only under the class
     * lock that the synchronized getInstance holds.
     */
    private static AcademyService instance;

    /**
     * Only the first call uses context, to build the api from SBClient's client; later calls
     * return that same instance and ignore the context they pass.
     */
    public synchronized static AcademyService getInstance(Context context) {
        if (null == instance) {
            instance = new AcademyService(SBClient.getInstance(context).getClient().create(AcademyApi.class));
        }
        return instance;
    }

    public Observable<JsonElement> updatePosition(String id, long position) {
        // Each call builds its own map. Example: calls with 120 then 300 send 120 and 300.
        Map<String, Long> params = new HashMap<>();
        params.put("position", position);
        // The id goes as its own argument and the position goes in the map; the reply payload
        // stays a raw JsonElement because no model type is attached.
        return api.updateAcademyLearning(id, params).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> sbResponse) {
                return handleResponse(sbResponse);
            }
        });
    }

    public Observable<Academy> fetchAcademy(String id) {
        // The SBResponse around the Academy goes to handleResponse, and flatMap makes the
        // Observable it returns the result of this method.
        return api.fetchAcademyLearning(id).flatMap(new Func1<SBResponse<Academy>, Observable<Academy>>() {
            @Override
            public Observable<Academy> call(SBResponse<Academy> academySBResponse) {
                return handleResponse(academySBResponse);
            }
        });
    }

    public Observable<Lecture> fetchLecture(String id) {
        // This follows the same unwrap path for a single Lecture looked up by id.
        return api.fetchLecture(id).flatMap(new Func1<SBResponse<Lecture>, Observable<Lecture>>() {
            @Override
            public Observable<Lecture> call(SBResponse<Lecture> lectureSBResponse) {
                return handleResponse(lectureSBResponse);
            }
        });
    }

    public Observable<LiveToken> fetchLiveToken(String id) {
        // This is the same pattern again, emitting the LiveToken payload for the given id.
        return api.fetchLiveToken(id).flatMap(new Func1<SBResponse<LiveToken>, Observable<LiveToken>>() {
            @Override
            public Observable<LiveToken> call(SBResponse<LiveToken> liveTokenSBResponse) {
                return handleResponse(liveTokenSBResponse);
            }
        });
    }
}
