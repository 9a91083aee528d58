/*
 * Retrofit endpoints not tied to one feature: the referral invite code, the promoted mobile apps
 * and a user image upload.
 */
package com.solvilix.biz.common.api;

import com.solvilix.api.mobile.model.App;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.InviteCode;
import com.solvilix.biz.common.model.UploadImageResult;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface MiscApi {

    @GET("api/v1/referral/code/")
    Observable<SBResponse<InviteCode>> fetchInviteCode();

    @GET("api/v1/mobile/promotion/")
    Observable<SBResponse<List<App>>> fetchAllAndroidApps();

    /**
     * type goes as its own part, and the image part name embeds filename=image.png so the image is
     * sent as a file.
     */
    @Multipart
    @POST("api/v1/media/image/user/upload")
    Observable<SBResponse<UploadImageResult>> uploadImage(@Part("type") int type, @Part("image_file\"; filename=\"image.png") RequestBody file);
}
