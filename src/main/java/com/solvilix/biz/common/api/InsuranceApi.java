package com.solvilix.biz.common.api;

import okhttp3.RequestBody;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.BlackList;
import com.solvilix.biz.common.model.ExamCategory;
import com.solvilix.biz.common.model.Insurance;
import com.solvilix.biz.common.model.InsuranceCompensation;
import com.solvilix.biz.common.model.InsuranceExam;
import com.solvilix.biz.common.model.InsuranceExamGrade;
import com.solvilix.biz.common.model.InsurancePage;
import com.solvilix.biz.common.model.UserCert;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 保险 API 声明
 */
public interface InsuranceApi {

    /**
     * 获取认证所需信息
     */
    @GET("api/v2/insurance/user/cert/")
    Observable<SBResponse<UserCert>> fetchUserCert();

    /**
     * 填写认证所需信息
     */
    @Multipart
    @PUT("api/v1/checkin/userplan/")
    Observable<SBResponse<JsonElement>> uploadInsuranceInfo(@Part("name") String name,
                                                    @Part("personal_id_img\"; filename=\"avatar.png") RequestBody image);

    /**
     * 查询是否在黑名单中
     */
    @GET("api/v2/insurance/user/blacklist/")
    Observable<SBResponse<BlackList>> isInBlacklist();

    /**
     * 获取用户参与的保险
     */
    @GET("api/v2/insurance/user/userinsurances/{id}/")
    Observable<SBResponse<Insurance>> fetchUserInsurance(@Path("id") String targetId);

    /**
     * 获取证书分类列表
     */
    @GET("api/v2/insurance/categories/")
    Observable<SBResponse<List<ExamCategory>>> fetchExamCategories();

    /**
     * 根据证书id获取证书详细信息
     */
    @GET("api/v2/insurance/exams/{id}/")
    Observable<SBResponse<InsuranceExam>> fetchExamById(@Path("id") String id);

    /**
     * 根据分类获取该分类下的所有证书信息
     */
    @GET("api/v2/insurance/categories/{category_id}/exams/")
    Observable<SBResponse<List<InsuranceExam>>> fetchExamsByCategoryId(@Path("category_id") String categoryId);

    /*
     * 提交认证信息审核
     * /api/v2/insurance/user/cert/review_log/
     */
    @POST("api/v2/insurance/user/cert/review_log/")
    Observable<SBResponse<JsonElement>> reviewCert();

    /**
     * 修改信息
     */
    @PUT("api/v2/insurance/user/cert/")
    Observable<SBResponse<UserCert>> updateUserCert(@Body Map body);

    /**
     * 领取赔偿金
     */
    @PUT("api/v2/insurance/user/userinsurances/{id}/compensation/")
    Observable<SBResponse<InsuranceCompensation>> updateCompensation(@Path("id") String id, @Body Map body);

    /**
     * 提交审核
     */
    @POST("api/v2/insurance/user/userinsurances/{id}/compensation/review_log/")
    Observable<SBResponse<JsonElement>> reviewCompensation(@Path("id") String id);

    /**
     * 放弃
     */
    @PUT("api/v2/insurance/user/userinsurances/{id}/quit/")
    Observable<SBResponse<JsonElement>> quitInsurance(@Path("id") String id);

    /**
     * 获取保险列表
     */
    @GET("api/v2/insurance/user/userinsurances/")
    Observable<SBResponse<InsurancePage>> fetchUserInsurances();

    /**
     * 获取保险列表
     */
    @GET("api/v2/insurance/user/userinsurances/")
    Observable<SBResponse<InsurancePage>> fetchUserInsurances(@Query("page") int page, @Query("ipp") int ipp);

    /**
     * 领取保险
     */
    @POST("api/v2/insurance/userinsurances/orders/")
    Observable<SBResponse<JsonObject>> createInsuranceOrder(@Body Map body);

    /**
     * 提交成绩
     */
    @PUT("api/v2/insurance/user/userinsurances/{id}/grade/")
    Observable<SBResponse<InsuranceExamGrade>> submitGrade(@Path("id") String id, @Body Map body);

    /**
     * 弃赔
     */
    @DELETE("api/v1/insurance/userinsurance/{id}/")
    Observable<SBResponse<JsonElement>> giveUp(@Path("id") long id);
}
