/*
 * Deprecated Retrofit endpoints for account data: the bdc settings, a staff check, user info,
 * quota, avatar upload, social-account unbinding and user points.
 */
package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.BdcSetting;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.model.UserPoints;

import okhttp3.RequestBody;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

@Deprecated
public interface DAccountApi {

    @GET("api/v1/bdc/setting/{user_id}/")
    Observable<SBResponse<BdcSetting>> fetchBdcSetting(@Path("user_id") long userId);

    /**
     * The three setting updates share one PUT URL and each sends only its own form field, so every
     * call changes a single setting.
     */
    @PUT("api/v1/bdc/setting/")
    @FormUrlEncoded
    Observable<SBResponse<BdcSetting>> updatePlayMode(@Field("auto_play_mode") int mode);

    @FormUrlEncoded
    @PUT("api/v1/bdc/setting/")
    Observable<SBResponse<BdcSetting>> updateBdcReviewMode(@Field("review_mode") int mode);

    @FormUrlEncoded
    @PUT("api/v1/bdc/setting/")
    Observable<SBResponse<BdcSetting>> updateBdcTargetLevel(@Field("target_level") int level);

    /**
     * The leading slash makes Retrofit resolve this path from the host root rather than below the
     * base URL's path, unlike the other endpoints here.
     */
    @GET("/api/v1/g_auth/")
    Observable<SBResponse<JsonElement>> isStaff(@Query("username") String name);

    @GET("api/v1/common/user/")
    Observable<SBResponse<User>> fetchUserInfo();

    @FormUrlEncoded
    @PUT("api/v1/quota/applet/")
    Observable<SBResponse<JsonElement>> updateBdcQuotaSetting(@Field("quota") int quota);

    /**
     * The part name embeds a filename, so the multipart Content-Disposition header carries
     * filename=avatar.png next to the avatar field.
     */
    @Multipart
    @POST("api/v1/avatar/")
    Observable<SBResponse<JsonElement>> changeUserAvatar(@Part("avatar\"; filename=\"avatar.png") RequestBody file);

    @DELETE("api/v1/social_auth/unbind/{service}/")
    Observable<SBResponse<User>> unbindSnsAccount(@Path("service") String service);

    @GET("api/v1/points/{user_id}")
    Observable<SBResponse<UserPoints>> fetchUserPoints(@Path("user_id") long userID);

}
