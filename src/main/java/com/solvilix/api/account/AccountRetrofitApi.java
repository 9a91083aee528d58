package com.solvilix.api.account;

import com.google.gson.JsonElement;
import com.solvilix.api.account.model.Captcha;
import com.solvilix.api.account.model.TelephoneVerificationKey;
import com.solvilix.base.http.SBResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

import rx.Observable;

/**
 * The account endpoints AccountApi calls: login, verification codes sent to a phone or e-mail,
 * and the password reset.
 */
public interface AccountRetrofitApi {

    @FormUrlEncoded
    @POST("api/v1/account/login/")
    Observable<SBResponse<JsonElement>> login(@Field("username") String username,
                                             @Field("password") String password,
                                             @Field("token") String token);

    /**
     * Sends a new code to the account (phone or e-mail) for the purpose type names.
     */
    /**
     * A new captcha (check-in with a captcha, CaptchaCheckinDialog).
     */
    @GET("api/v1/account/captcha/")
    Observable<SBResponse<Captcha>> fetchCaptcha();

    @FormUrlEncoded
    @POST("api/v1/account/verification_code/")
    Observable<SBResponse<TelephoneVerificationKey>> requestVerificationCode(
            @Field("account") String account, @Field("type") String type);

    /**
     * Checks a code; the answer's key stands for it afterwards.
     */
    @FormUrlEncoded
    @PUT("api/v1/account/verification_code/")
    Observable<SBResponse<TelephoneVerificationKey>> checkVerificationCode(
            @Field("account") String account, @Field("code") String code, @Field("type") String type);

    @FormUrlEncoded
    @PUT("api/v1/account/password/reset/")
    Observable<SBResponse<TelephoneVerificationKey>> resetPassword(
            @Field("account") String account, @Field("key") String key,
            @Field("password") String password, @Field("password2") String password2);

    /**
     * Mails a password reset link to the address.
     */
    @FormUrlEncoded
    @POST("api/v1/account/password/email_key/")
    Observable<SBResponse<TelephoneVerificationKey>> requestResetKey(@Field("email") String email);

    /**
     * Checks that the phone (or e-mail) belongs to an account before a code is sent to it.
     */
    @FormUrlEncoded
    @POST("api/v1/account/password/phone_key/")
    Observable<SBResponse<TelephoneVerificationKey>> requestPhoneResetKey(@Field("phone") String phone);
}
