package com.solvilix.api.pay;

import com.google.gson.JsonObject;
import com.solvilix.api.pay.model.AlipayOrder;
import com.solvilix.api.pay.model.WechatOrder;
import com.solvilix.base.http.SBResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Charging for a resource (e.g. "coins") through Alipay or WeChat Pay; the options travel as the
 * JSON body.
 */
public interface PayApi {

    @POST("api/v1/{resource_id}/charge/alipay/")
    Observable<SBResponse<AlipayOrder>> chargeAlipay(@Path("resource_id") String resourceId, @Body JsonObject options);

    @POST("api/v1/{resource_id}/charge/wechat/")
    Observable<SBResponse<WechatOrder>> chargeWechat(@Path("resource_id") String resourceId, @Body JsonObject options);
}
