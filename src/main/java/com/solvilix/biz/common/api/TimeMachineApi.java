package com.solvilix.biz.common.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.api.checkin.model.TimeMachineCheckin;
import com.solvilix.api.checkin.model.TimeMachineState;
import com.solvilix.api.checkin.model.TimeMachineTaskList;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 时光机task api。
 */
public interface TimeMachineApi {

    /**
     * 获取补卡状态
     */
    @GET("/api/v1/checkin/timemachine/")
    Observable<SBResponse<TimeMachineState>> fetchTimeMachineState(@Query("days") int days);

    /**
     * 获取补卡任务列表
     */
    @POST("/api/v1/checkin/timemachine/")
    Observable<SBResponse<TimeMachineTaskList>> fetchTaskList(@Query("days") int days);


    /**
     * 补卡
     */
    @PUT("/api/v1/checkin/timemachine/{id}/")
    Observable<SBResponse<TimeMachineCheckin>> checkin(@Path("id") long planId);

}
