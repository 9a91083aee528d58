/*
 * Declares the Retrofit endpoints for daily check-ins: session and status reads, posting a
 * check-in with an optional captcha, diary edits, make-up check-ins, calendars and lists, share
 * settings, reminders by voice, push and WeChat, a time-machine task flow, and the user's time
 * zone. Paths without a leading slash resolve under the base URL's path. Paths starting with "/"
 * resolve from the host root, so the time-machine and time-zone calls skip any path prefix in the
 * base URL. Form calls send url-encoded fields, and the insurance upload is multipart.
 */
package com.solvilix.api.checkin;

import com.google.gson.JsonElement;
import com.solvilix.api.checkin.model.Checkin;
import com.solvilix.api.checkin.model.CheckinCalendar;
import com.solvilix.api.checkin.model.CheckinDate;
import com.solvilix.api.checkin.model.CheckinDetail;
import com.solvilix.api.checkin.model.CheckinMakeupInfo;
import com.solvilix.api.checkin.model.CheckinRemind;
import com.solvilix.api.checkin.model.CheckinShareType;
import com.solvilix.api.checkin.model.Gps;
import com.solvilix.api.checkin.model.ReminderOptions;
import com.solvilix.api.checkin.model.ReminderPricePolicy;
import com.solvilix.api.checkin.model.SessionToken;
import com.solvilix.api.checkin.model.TimeMachineCheckin;
import com.solvilix.api.checkin.model.TimeMachineState;
import com.solvilix.api.checkin.model.TimeMachineTaskList;
import com.solvilix.api.checkin.model.TimeZone;
import com.solvilix.api.checkin.model.VoiceReminderSound;
import com.solvilix.api.checkin.model.WechatRemindConfig;
import com.solvilix.api.checkin.model.WechatRemindStatus;
import com.solvilix.base.http.SBResponse;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit interface for the check-in endpoints. Every call returns an Observable of SBResponse,
 * and CheckinApiService hands each one to handleResponse.
 */
public interface CheckinApi {

    /**
     * Same URL as fetchCheckinDate; the one response is parsed as a SessionToken here.
     */
    @GET("api/v1/checkin/date/")
    Observable<SBResponse<SessionToken>> fetchSessionInfo();

    /**
     * Reads the same date endpoint as fetchSessionInfo, but parses it as a CheckinDate.
     */
    @GET("api/v1/checkin/date/")
    Observable<SBResponse<CheckinDate>> fetchCheckinDate();

    @GET("api/v1/checkin/")
    Observable<SBResponse<Checkin>> fetchCheckinStatus();

    /**
     * The token goes in the X-API-TOKEN header, not the form; a null userNote field is left out of
     * the body by Retrofit.
     */
    @FormUrlEncoded
    @POST("api/v1/checkin/")
    Observable<SBResponse<JsonElement>> checkin(@Header("X-API-TOKEN") String xApiToken, @Field("user_note") String userNote);

    /**
     * Same POST as the two-field version, plus the captcha key and code typed by the user.
     */
    @FormUrlEncoded
    @POST("api/v1/checkin/")
    Observable<SBResponse<JsonElement>> checkin(@Header("X-API-TOKEN") String xApiToken,
                                                @Field("user_note") String userNote,
                                                @Field("captcha_key") String captchaKey,
                                                @Field("captcha_code") String captchaCode);

    /**
     * PUT on the check-in URL rewrites the note of an existing check-in chosen by checkin_id.
     */
    @FormUrlEncoded
    @PUT("api/v1/checkin/")
    Observable<SBResponse<JsonElement>> updateCheckinDiary(@Field("checkin_id") long checkinId, @Field("user_note") String userNote);

    @FormUrlEncoded
    @POST("api/v1/checkin/makeup/")
    Observable<SBResponse<JsonElement>> checkinMakeup(@Field("date") String date, @Field("note") String note);

    /**
     * The fixed "?v=2" stays in the URL, and Retrofit appends year and month after it, e.g.
     * ?v=2&year=2020&month=3.
     */
    @GET("api/v1/checkin/user/{user_id}/?v=2")
    Observable<SBResponse<CheckinCalendar>> fetchUserCheckinCalendar(@Path("user_id") long userId,
                                                                     @Query("year") String year,
                                                                     @Query("month") String month);

    /**
     * Paged list, with the user id given as a string; it shares its path with
     * fetchReverseCheckinList.
     */
    @GET("api/v1/checkin/user/{user_id}/")
    Observable<SBResponse<List<CheckinDetail>>> fetchCheckinList(@Path("user_id") String userId, @Query("page") int page);

    /**
     * Same path as fetchCheckinList, but sends reverse instead of page and takes a numeric user
     * id.
     */
    @GET("api/v1/checkin/user/{user_id}/")
    Observable<SBResponse<List<CheckinDetail>>> fetchReverseCheckinList(@Path("user_id") long userId, @Query("reverse") int reverse);

    @GET("api/v1/checkin/{user_id}/{checkin_id}/")
    Observable<SBResponse<CheckinDetail>> fetchCheckinDetail(@Path("user_id") long userId, @Path("checkin_id") long checkinId);

    @GET("api/v1/checkin/sharetype/")
    Observable<SBResponse<CheckinShareType>> fetchCheckinShareType();

    /**
     * The body object is serialized by the converter set on the Retrofit instance, and the server
     * echoes the saved setting.
     */
    @PUT("api/v1/checkin/sharetype/")
    Observable<SBResponse<CheckinShareType>> putCheckinShareType(@Body CheckinShareType checkinShareType);

    /**
     * The result is a map keyed by string, one CheckinMakeupInfo per key.
     */
    @GET("api/v1/checkin/makeup/")
    Observable<SBResponse<Map<String, CheckinMakeupInfo>>> fetchCheckinMakeupInfo();

    @GET("api/v1/checkin/remind/")
    Observable<SBResponse<CheckinRemind>> fetchCheckinRemind();

    /**
     * Sends only the disabled flag, so any hour already set is not part of this request.
     */
    @FormUrlEncoded
    @PUT("api/v1/checkin/remind/")
    Observable<SBResponse<CheckinRemind>> disableCheckinRemind(@Field("disabled") int disabled);

    /**
     * Sends only the hour, on the same PUT that disableCheckinRemind uses.
     */
    @FormUrlEncoded
    @PUT("api/v1/checkin/remind/")
    Observable<SBResponse<CheckinRemind>> modifyCheckinRemind(@Field("hour") int hour);

    @GET("api/v1/checkin/share/{channel}/{checkin_id}/")
    Observable<SBResponse<JsonElement>> shareCheckin(@Path("channel") String channel, @Path("checkin_id") long checkinId);

    @GET("api/v1/checkin/user/{user_id}")
    Observable<SBResponse<JsonElement>> fetchUserCheckinDays(@Path("user_id") String userId);

    @GET("api/v1/checkin/sample/voice/")
    Observable<SBResponse<VoiceReminderSound>> fetchReminderSound();

    /**
     * Sends only the mobile number to voice_remind, which requests a verification code.
     */
    @FormUrlEncoded
    @PUT("api/v1/checkin/voice_remind/")
    Observable<SBResponse<ReminderOptions>> fetchVerificationCode(@Field("mobile") String mobile);

    /**
     * Same PUT with the code added, which verifies the number; the updated options come back.
     */
    @FormUrlEncoded
    @PUT("api/v1/checkin/voice_remind/")
    Observable<SBResponse<ReminderOptions>> checkVerificationCode(@Field("mobile") String mobile, @Field("code") String code);

    /**
     * The part name carries a quoted filename, so the Content-Disposition header reads
     * name="personal_id_img"; filename="avatar.png", and the body is sent as a file.
     */
    @Multipart
    @PUT("api/v1/checkin/userplan/")
    Observable<SBResponse<JsonElement>> uploadInsuranceInfo(@Part("name") String name,
                                                            @Part("personal_id_img\"; filename=\"avatar.png") RequestBody requestBody);

    @GET("api/v1/checkin/voice_remind/")
    Observable<SBResponse<ReminderOptions>> fetchReminderOption();

    /**
     * Hour and minute go as strings, beside the int disabled flag, on the same URL as the
     * mobile-code calls.
     */
    @FormUrlEncoded
    @PUT("api/v1/checkin/voice_remind/")
    Observable<SBResponse<ReminderOptions>> updateReminderOption(@Field("disabled") int disabled,
                                                                 @Field("hour")String hour,
                                                                 @Field("minute")String minute);

    @GET("api/v1/checkin/voice_remind/price/")
    Observable<SBResponse<ReminderPricePolicy>> fetchReminderPricePolicy();

    /**
     * The id is expected to be one of the policies returned by fetchReminderPricePolicy.
     */
    @FormUrlEncoded
    @POST("api/v1/checkin/voice_remind/")
    Observable<SBResponse<JsonElement>> buyReminderService(@Field("price_policy")long pricePolicyId);

    @GET("api/v1/checkin/wechat_remind/")
    Observable<SBResponse<WechatRemindStatus>> fetchWechatRemindStatus();

    @PUT("api/v1/checkin/wechat_remind/")
    Observable<SBResponse<JsonElement>> updateWechatRemindStatus(@Body WechatRemindConfig config);


    /**
     * Days is a query parameter, and it is also sent as a query on the POST below.
     */
    @GET("/api/v1/checkin/timemachine/")
    Observable<SBResponse<TimeMachineState>> fetchTimeMachineState(@Query("days") int days);


    /**
     * POST with no body; days travels in the query string.
     */
    @POST("/api/v1/checkin/timemachine/")
    Observable<SBResponse<TimeMachineTaskList>> fetchTaskList(@Query("days") int days);


    /**
     * Overloads the checkin name but targets a time-machine entry by id. CheckinApiService exposes
     * it as timeMachineCheckin.
     */
    @PUT("/api/v1/checkin/timemachine/{id}/")
    Observable<SBResponse<TimeMachineCheckin>> checkin(@Path("id") long id);

    /**
     * Reads the stored zone; the two calls below change it or look it up.
     */
    @GET("/api/v1/checkin/user_timezone/")
    Observable<SBResponse<TimeZone>> fetchTimeZone();

    /**
     * The Gps object is sent as a JSON body with the token header, and the resulting zone is
     * returned.
     */
    @Headers("Content-Type: application/json")
    @PUT("/api/v1/checkin/user_timezone/")
    Observable<SBResponse<TimeZone>> updateTimeZone(@Body Gps gps,
                                                           @Header("X-API-TOKEN") String token);

    /**
     * Same URL as fetchTimeZone, but passes gps as a single query string together with the token
     * header.
     */
    @GET("/api/v1/checkin/user_timezone/")
    @Headers("Content-Type: application/json")
    Observable<SBResponse<TimeZone>> queryTimeZone(@Query("gps") String gps,
                                                          @Header("X-API-TOKEN") String token);


}
