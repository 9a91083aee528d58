package com.solvilix.reader.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.reader.model.Category;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import rx.Observable;

/**
 * The user's vocabulary level (category) and the words met while reading.
 */
public interface WordApi {

    /** The user's category: {"category": id, "name": ...}. */
    @GET("api/v1/read/category/")
    Observable<SBResponse<Category>> category();

    /** Every category, as an object of id to name. */
    @GET("api/v1/read/category/all/")
    Observable<SBResponse<JsonElement>> categoryAll();

    @FormUrlEncoded
    @PUT("api/v1/read/category/")
    Observable<SBResponse<Category>> updateCategory(@Field("category") int category);

    /** Adds the word to the user's words to learn; answers {"id": learning id}. */
    @FormUrlEncoded
    @POST("api/v1/bdc/learning/")
    Observable<SBResponse<JsonElement>> addWord(@Field("id") long wordId);

    /** Marks the learning (word_id: the learning id) forgotten; forget is "1". */
    @FormUrlEncoded
    @PUT("api/v1/bdc/learning/{word_id}/")
    Observable<SBResponse<JsonElement>> forgetCurrentWord(@Path("word_id") long wordId,
                                                          @Field("forget") String forget);
}
