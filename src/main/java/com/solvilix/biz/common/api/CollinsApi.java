package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Collins dictionary senses of a learning.
 */
public interface CollinsApi {

    /** Makes sense_id the learning's shown sense. */
    @FormUrlEncoded
    @PUT("api/v1/bdc/learning/{learning_id}/sense/")
    Observable<SBResponse<JsonElement>> updateCollinsDefinitions(@Path("learning_id") long learningId,
                                                                 @Field("sense_id") long senseId);
}
