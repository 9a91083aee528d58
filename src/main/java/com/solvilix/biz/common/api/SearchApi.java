package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.Search;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Word lookup and the user's learning list.
 */
public interface SearchApi {

    /** Looks a word up: its id, definitions, pronunciations and the user's learning id (-1 if none). */
    @GET("api/v1/bdc/search/")
    Observable<SBResponse<Search>> searchVocabulary(@Query("word") String word, @Query("type") String type);

    /** Adds the word to the learning list; answers {"id": learning id}. */
    @FormUrlEncoded
    @POST("api/v1/bdc/learning/")
    Observable<SBResponse<JsonElement>> addVocabulary(@Field("id") long vocabularyId);

    /** Marks a learning forgotten (forget is 1); answers {"id": learning id}. */
    @FormUrlEncoded
    @PUT("api/v1/bdc/learning/{learning_id}/")
    Observable<SBResponse<JsonElement>> forgetVocabulary(@Path("learning_id") long learningId,
                                                         @Field("forget") int forget);
}
