/*
 * Gives the check-in, calendar, share-type, WeChat reminder, time-machine and time-zone calls of
 * CheckinApi one shared entry point. A caller takes the instance from getInstance, calls a method
 * and subscribes. Each method asks the CheckinApi proxy for the call's Observable and chains
 * flatMap, so the SBResponse it emits goes to handleResponse, whose Observable is what the
 * subscriber receives. The only state is the static instance and its api proxy, both set once. A
 * few methods shape the request first: they build a body object, pick one field of an argument, or
 * send a fixed days value of 21.
 */
package com.solvilix.api.checkin;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.api.BaseApiService;
import com.solvilix.api.checkin.model.Checkin;
import com.solvilix.api.checkin.model.CheckinCalendar;
import com.solvilix.api.checkin.model.CheckinDetail;
import com.solvilix.api.checkin.model.CheckinMakeupInfo;
import com.solvilix.api.checkin.model.CheckinShareType;
import com.solvilix.api.checkin.model.Gps;
import com.solvilix.api.checkin.model.SessionToken;
import com.solvilix.api.checkin.model.TimeMachineCheckin;
import com.solvilix.api.checkin.model.TimeMachineState;
import com.solvilix.api.checkin.model.TimeMachineTaskList;
import com.solvilix.api.checkin.model.TimeZone;
import com.solvilix.api.checkin.model.WechatRemindConfig;
import com.solvilix.api.checkin.model.WechatRemindStatus;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * Singleton wrapper over CheckinApi. Every method calls one endpoint, passes its SBResponse to
 * handleResponse from BaseApiService, and returns the Observable that handleResponse produces.
 */
public class CheckinApiService extends BaseApiService {

    /**
     * Set by the first getInstance call and never reset, so every later caller shares this service
     * and its proxy.
     */
    private static CheckinApiService instance;
    /**
     * The Retrofit proxy every method reads; nothing replaces it after the constructor sets it.
     */
    private CheckinApi api;

    /**
     * Synchronized so that concurrent first calls build only one instance. Only the first caller's
     * context builds the client; contexts passed on later calls are ignored.
     */
    public static synchronized CheckinApiService getInstance(Context context) {
        // The null check runs under the class lock, so the proxy is created at most once.
        if (instance == null) {
            // The proxy is made by the Retrofit client that SBClient holds for the first context.
            instance = new CheckinApiService(
                    SBClient.getInstance(context).getClient().create(CheckinApi.class));
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a service.
     */
    private CheckinApiService(CheckinApi api) {
        this.api = api;
    }

    public Observable<SessionToken> fetchSessionInfo() {
        // The pattern every method repeats: the endpoint's Observable emits one SBResponse, and
        // flatMap swaps it for the Observable handleResponse returns, so whatever that emits or
        // signals reaches the subscriber.
        return api.fetchSessionInfo().flatMap(
                new Func1<SBResponse<SessionToken>, Observable<SessionToken>>() {
                    @Override public Observable<SessionToken> call(SBResponse<SessionToken> response) {
                        return handleResponse(response);
                    }
                });
    }

    /**
     * Always sends an empty user note, with the token in the X-API-TOKEN header.
     */
    public Observable<JsonElement> checkin(String token) {
        // There is no note parameter; a note goes through updateCheckinDiary, which takes a
        // check-in id.
        return api.checkin(token, "").flatMap(
                new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
                    @Override public Observable<JsonElement> call(SBResponse<JsonElement> response) {
                        // The daily check-in reply stays a raw JsonElement; no model is parsed
                        // here.
                        return handleResponse(response);
                    }
                });
    }

    /**
     * Same as checkin, but adds the captcha key and code; the note is still empty.
     */
    public Observable<JsonElement> checkinWithCaptcha(String token, String key, String code) {
        // Uses the four-argument checkin overload; key and code follow the empty note in that
        // order, so swapping them sends each value in the other's place.
        return api.checkin(token, "", key, code).flatMap(
                new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
                    @Override public Observable<JsonElement> call(SBResponse<JsonElement> response) {
                        return handleResponse(response);
                    }
                });
    }

    public Observable<Checkin> fetchCheckinStatus() {
        return api.fetchCheckinStatus().flatMap(
                new Func1<SBResponse<Checkin>, Observable<Checkin>>() {
                    // The Func1 type arguments must match the endpoint's SBResponse type, since
                    // handleResponse takes its payload type from them.
                    @Override public Observable<Checkin> call(SBResponse<Checkin> response) {
                        return handleResponse(response);
                    }
                });
    }

    public Observable<JsonElement> updateCheckinDiary(long checkinId, String userNote) {
        // checkinId names the check-in whose diary userNote is sent for; both go to the endpoint
        // unchanged.
        return api.updateCheckinDiary(checkinId, userNote).flatMap(
                new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
                    @Override public Observable<JsonElement> call(SBResponse<JsonElement> response) {
                        return handleResponse(response);
                    }
                });
    }

    public Observable<JsonElement> checkinMakeup(String date, String note) {
        // date is passed through as a string with no format check here, so the caller must supply
        // the form the endpoint expects.
        return api.checkinMakeup(date, note).flatMap(
                new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
                    @Override public Observable<JsonElement> call(SBResponse<JsonElement> response) {
                        return handleResponse(response);
                    }
                });
    }

    /**
     * username is sent unchanged as the user_id path segment.
     */
    public Observable<List<CheckinDetail>> fetchCheckinList(String username, int page) {
        // page is forwarded unchanged with no bounds check, and the list arrives as one List per
        // page rather than a page model with a total.
        return api.fetchCheckinList(username, page).flatMap(
                new Func1<SBResponse<List<CheckinDetail>>, Observable<List<CheckinDetail>>>() {
                    @Override public Observable<List<CheckinDetail>> call(SBResponse<List<CheckinDetail>> response) {
                        return handleResponse(response);
                    }
                });
    }

    public Observable<CheckinDetail> fetchCheckinDetail(long userId, long checkinId) {
        // Unlike fetchCheckinList, the user here is a numeric id rather than a username.
        return api.fetchCheckinDetail(userId, checkinId).flatMap(
                new Func1<SBResponse<CheckinDetail>, Observable<CheckinDetail>>() {
                    @Override public Observable<CheckinDetail> call(SBResponse<CheckinDetail> response) {
                        return handleResponse(response);
                    }
                });
    }

    /**
     * Here too, username fills the user_id path segment unchanged.
     */
    public Observable<JsonElement> fetchUserCheckinDays(String username) {
        return api.fetchUserCheckinDays(username).flatMap(
                new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
                    @Override public Observable<JsonElement> call(SBResponse<JsonElement> response) {
                        // The reply stays a raw JsonElement; callers read its fields themselves.
                        return handleResponse(response);
                    }
                });
    }

    public Observable<Map<String, CheckinMakeupInfo>> fetchCheckinMakeupInfo() {
        // The payload is a map keyed by string, each value saying whether that entry can be made
        // up and at what price.
        return api.fetchCheckinMakeupInfo().flatMap(
                new Func1<SBResponse<Map<String, CheckinMakeupInfo>>, Observable<Map<String, CheckinMakeupInfo>>>() {
                    @Override public Observable<Map<String, CheckinMakeupInfo>> call(SBResponse<Map<String, CheckinMakeupInfo>> response) {
                        return handleResponse(response);
                    }
                });
    }

    public Observable<CheckinCalendar> fetchUserCheckinCalendar(long userId, String year, String month){
        // year and month are strings sent as given, so the caller decides, for example, whether
        // March is written 3 or 03.
        return api.fetchUserCheckinCalendar(userId, year, month).flatMap(
                new Func1<SBResponse<CheckinCalendar>, Observable<CheckinCalendar>>() {
                    @Override public Observable<CheckinCalendar> call(SBResponse<CheckinCalendar> response) {
                        return handleResponse(response);
                    }
                });

    }


    public Observable<CheckinShareType> fetchCheckinShareType(){
        // Reads the share setting whose isLink field updateCheckinShareType writes back.
        return api.fetchCheckinShareType().flatMap(
                new Func1<SBResponse<CheckinShareType>, Observable<CheckinShareType>>() {
                    @Override public Observable<CheckinShareType> call(SBResponse<CheckinShareType> response) {
                        return handleResponse(response);
                    }
                });

    }

    /**
     * Only isLink is set, so every other CheckinShareType field keeps its Java default in the PUT
     * body.
     */
    public Observable<CheckinShareType> updateCheckinShareType(int isOn){
        CheckinShareType checkinShareType = new CheckinShareType();
        // isOn is copied as is, so any int, not only 0 or 1, reaches the request body.
        checkinShareType.isLink = isOn;
        return api.putCheckinShareType(checkinShareType).flatMap(
                new Func1<SBResponse<CheckinShareType>, Observable<CheckinShareType>>() {
                    @Override public Observable<CheckinShareType> call(SBResponse<CheckinShareType> response) {
                        // The reply is parsed back into CheckinShareType, so the caller sees the
                        // setting the server answered with.
                        return handleResponse(response);
                    }
                });


    }


    /**
     * Reads the status and isMocked flag; the time point set by updateWechatRemindStatus is not
     * part of this model.
     */
    public Observable<WechatRemindStatus> fetchWechatRemindStatus(){
        return api.fetchWechatRemindStatus().flatMap(
                new Func1<SBResponse<WechatRemindStatus>, Observable<WechatRemindStatus>>() {
                    @Override public Observable<WechatRemindStatus> call(SBResponse<WechatRemindStatus> response) {
                        return handleResponse(response);
                    }
                });
    }

    /**
     * timePoint and enable are wrapped in a WechatRemindConfig and sent as the request body.
     */
    public Observable<JsonElement> updateWechatRemindStatus(long timePoint, boolean enable){
        WechatRemindConfig config = new WechatRemindConfig();
        // timePoint is copied without conversion, so its unit is whatever the endpoint expects.
        config.timePoint = timePoint;
        config.isEnable = enable;
        // The reply is a raw JsonElement rather than a WechatRemindStatus, so the new state does
        // not come back as a model.
        return api.updateWechatRemindStatus(config).flatMap(
                new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
                    @Override public Observable<JsonElement> call(SBResponse<JsonElement> response) {
                        return handleResponse(response);
                    }
                });
    }


    public Observable<TimeMachineState> fetchTimeMachineState(){

        // Uses a fixed window of 21 days, the same value fetchTaskList sends.
        return api.fetchTimeMachineState(21).flatMap(
                new Func1<SBResponse<TimeMachineState>, Observable<TimeMachineState>>() {
                    @Override public Observable<TimeMachineState> call(SBResponse<TimeMachineState> response) {
                        return handleResponse(response);
                    }
                });
    }

    /**
     * Sends days=21, matching fetchTimeMachineState; the request is a POST even though the method
     * only fetches.
     */
    public Observable<TimeMachineTaskList> fetchTaskList(){
        return api.fetchTaskList(21).flatMap(
                new Func1<SBResponse<TimeMachineTaskList>, Observable<TimeMachineTaskList>>() {
                    @Override public Observable<TimeMachineTaskList> call(SBResponse<TimeMachineTaskList> response) {
                        return handleResponse(response);
                    }
                });
    }

    /**
     * Calls the id-only checkin overload, which is the time-machine PUT rather than the daily
     * check-in.
     */
    public Observable<TimeMachineCheckin> timeMachineCheckin(long id){
        return api.checkin(id).flatMap(
                new Func1<SBResponse<TimeMachineCheckin>, Observable<TimeMachineCheckin>>() {
                    // Emits a TimeMachineCheckin, unlike the JsonElement of the daily checkin
                    // overloads.
                    @Override public Observable<TimeMachineCheckin> call(SBResponse<TimeMachineCheckin> response) {
                        return handleResponse(response);
                    }
                });

    }

    public Observable<TimeZone> fetchTimeZone(){
        // Reads the stored time zone as the same TimeZone model that updateTimeZone and
        // queryTimeZone emit.
        return api.fetchTimeZone().flatMap(
                new Func1<SBResponse<TimeZone>, Observable<TimeZone>>() {
                    @Override public Observable<TimeZone> call(SBResponse<TimeZone> response) {
                        return handleResponse(response);
                    }
                });
    }

    /**
     * gpsToken goes in the X-API-TOKEN header, and the whole Gps object is sent as the JSON body.
     */
    public Observable<TimeZone> updateTimeZone(Gps gps, String gpsToken){
        // The Gps object comes first and the token second, the same order as
        // CheckinApi.updateTimeZone takes them.
        return api.updateTimeZone(gps, gpsToken).flatMap(
                new Func1<SBResponse<TimeZone>, Observable<TimeZone>>() {
                    @Override public Observable<TimeZone> call(SBResponse<TimeZone> response) {
                        return handleResponse(response);
                    }
                });
    }

    /**
     * Only the gps field of the Gps object is sent. A null gps argument throws
     * NullPointerException before any request is made.
     */
    public Observable<TimeZone> queryTimeZone(Gps gps, String token){
        // The same token-last order as updateTimeZone; the token is forwarded unchanged.
        return api.queryTimeZone(gps.gps, token).flatMap(
                new Func1<SBResponse<TimeZone>, Observable<TimeZone>>() {
                    @Override public Observable<TimeZone> call(SBResponse<TimeZone> response) {
                        return handleResponse(response);
                    }
                });
    }

}
