package com.solvilix.api.mobile;

import com.solvilix.api.mobile.model.App;
import com.solvilix.base.http.SBResponse;

import java.util.List;

import retrofit2.http.GET;
import rx.Observable;

/**
 * The sibling Android apps the server promotes.
 */
public interface MobileApi {

    @GET("api/v1/mobile/promotion/")
    Observable<SBResponse<List<App>>> fetchAllAndroidApps();
}
