package com.solvilix.api.redeem;

import com.solvilix.base.http.SBResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Checks whether the user may redeem a code.
 */
public interface RedeemApi {

    @GET("api/v1/assistant/redeem/")
    Observable<SBResponse<Redeem>> checkRedeemCodeStatus(@Query("redeem_code") String code);
}
