package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.UserProfile;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import rx.Observable;

/**
 * The account's profile and binding a phone to it with a verification code.
 */
public interface UserProfileApi {

    @GET("api/v1/account/profile/")
    Observable<SBResponse<UserProfile>> fetchUserProfile();

    /** Sends a verification code to the phone. */
    @FormUrlEncoded
    @POST("api/v1/account/mobile/code/")
    Observable<SBResponse<JsonElement>> sendMobileCode(@Field("mobile") String mobile);

    /** Binds the phone when the code is the one sent to it; a password, when given, is set too. */
    @FormUrlEncoded
    @PUT("api/v1/account/mobile/")
    Observable<SBResponse<UserProfile>> bindMobile(@Field("mobile") String mobile, @Field("code") String code,
                                                   @Field("password") String password);
}
