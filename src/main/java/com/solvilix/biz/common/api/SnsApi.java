package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface SnsApi {

    /**
     * Records a check-in shared on a channel ("qq" or "weixin").
     */
    @GET("api/v1/checkin/share/{channel}/{checkin_id}/")
    Observable<SBResponse<JsonElement>> shareCheckin(@Path("channel") String channel, @Path("checkin_id") long checkinId);

    /**
     * Records a finished share of a link.
     */
    @FormUrlEncoded
    @POST("api/v1/sns/share/callback/")
    Observable<SBResponse<JsonElement>> shareCallback(@Field("share_url") String shareUrl);
}
