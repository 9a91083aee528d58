/*
 * Declares a Retrofit service whose single call fetches the app's validation state as an RxJava
 * Observable.
 */
package com.solvilix.reader.common.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.reader.model.Validation;

import retrofit2.http.GET;

import rx.Observable;

public interface ValidateApi {

    /**
     * The path is relative, so it resolves against the Retrofit base URL.
     */
    @GET("api/v1/read/validate/")
    Observable<SBResponse<Validation>> validateApp();
}
