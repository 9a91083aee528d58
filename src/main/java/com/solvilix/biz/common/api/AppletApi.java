/*
 * Retrofit endpoints for the applet market: buying an applet at a chosen price, toggling one of a
 * user's applets, listing prices for a code and listing a user's applets.
 */
package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.Applet;
import com.solvilix.biz.common.model.AppletPrice;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface AppletApi {

    /**
     * Form-encoded POST where codeName fills the path segment and priceId is sent as the price_id
     * form field.
     */
    @POST("api/v1/market/{code_name}/buy/")
    @FormUrlEncoded
    Observable<SBResponse<JsonElement>> buyApplet(@Path("code_name") String codeName, @Field("price_id") long priceId);

    @PUT("api/v1/market/userapplet/id/{applet_id}/")
    @FormUrlEncoded
    Observable<SBResponse<Applet>> changeAppletState(@Path("applet_id") long appletId, @Field("disable") int state);

    @GET("api/v1/market/applet/price/")
    Observable<SBResponse<List<AppletPrice>>> appletPrice(@Query("code") String code, @Query("iap") long iap);

    @GET("api/v1/market/userapplet/{user_id}/")
    Observable<SBResponse<List<Applet>>> fetchUserApplets(@Path("user_id") long userId);
}
