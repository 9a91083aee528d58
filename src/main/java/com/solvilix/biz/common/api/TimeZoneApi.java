package com.solvilix.biz.common.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.api.checkin.model.Gps;
import com.solvilix.api.checkin.model.TimeZone;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import rx.Observable;

/**
 * api声明
 */

public interface TimeZoneApi {

    /**
     * 获取用户时区
     *
     * @return 用户时区
     */
    @GET("/api/v1/checkin/user_timezone/")
    Observable<SBResponse<TimeZone>> fetchTimeZone();

    /**
     * 使用gps查询指定gps所在的时区
     *
     * @return 指定gps所在的时区
     */
    @GET("/api/v1/checkin/user_timezone/")
    @Headers("Content-Type: application/json")
    Observable<SBResponse<TimeZone>> queryTimeZone(@Query("gps") String gps, @Header("X-API-TOKEN") String x_api_token);

    /**
     * 更新用户时区
     *
     * @return 更新后的用户时区
     */
    @PUT("/api/v1/checkin/user_timezone/")
    @Headers("Content-Type: application/json")
    Observable<SBResponse<TimeZone>> updateTimeZone(@Body Gps gps, @Header("X-API-TOKEN") String x_api_token);
}
