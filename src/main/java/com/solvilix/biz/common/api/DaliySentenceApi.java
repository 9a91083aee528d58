/*
 * A Retrofit service whose single GET returns the daily quote wrapped in SBResponse as an RxJava
 * Observable.
 */
package com.solvilix.biz.common.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.DailySentence;

import retrofit2.http.GET;

import rx.Observable;

public interface DaliySentenceApi {

    @GET("/api/v1/quote/")
    Observable<SBResponse<DailySentence>> fetchQuote();

}
