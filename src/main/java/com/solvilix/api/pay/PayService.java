/*
 * Turns the Alipay and WeChat charge endpoints into observables of typed order models, served from
 * one lazily created shared instance. getInstance builds the PayApi from the SBClient's client on
 * the first call. Both charge methods forward their arguments to the api and flatMap each
 * SBResponse through the inherited fromResponse.
 */
package com.solvilix.api.pay;

import android.content.Context;

import com.google.gson.JsonObject;
import com.solvilix.api.BaseApiService;
import com.solvilix.api.pay.model.AlipayOrder;
import com.solvilix.api.pay.model.WechatOrder;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;

import rx.Observable;
import rx.functions.Func1;

public class PayService extends BaseApiService {
    private static PayService instance;

    public synchronized static PayService getInstance(Context context) {
        if (instance == null) {
            PayApi api = SBClient.getInstance(context).getClient().create(PayApi.class);
            instance = new PayService(api);
        }
        return instance;
    }

    private PayApi api;

    private PayService(PayApi api) {
        this.api = api;
    }

    /**
     * resourceId and the options JsonObject reach the api untouched; this class adds no
     * validation, so a null passes straight through.
     */
    public Observable<AlipayOrder> chargeAlipay(String resourceId, JsonObject options) {
        return api.chargeAlipay(resourceId, options).flatMap(new Func1<SBResponse<AlipayOrder>, Observable<AlipayOrder>>() {
            @Override
            public Observable<AlipayOrder> call(SBResponse<AlipayOrder> response) {
                return fromResponse(response);
            }
        });
    }

    /**
     * Same flow as chargeAlipay, yielding a WechatOrder.
     */
    public Observable<WechatOrder> chargeWechat(String resourceId, JsonObject options) {
        return api.chargeWechat(resourceId, options).flatMap(new Func1<SBResponse<WechatOrder>, Observable<WechatOrder>>() {
            @Override
            public Observable<WechatOrder> call(SBResponse<WechatOrder> response) {
                return fromResponse(response);
            }
        });
    }
}
