package com.solvilix.api.gimp;

import com.solvilix.api.gimp.model.CheckinWebUrl;
import com.solvilix.base.http.SBResponse;

import retrofit2.http.GET;
import rx.Observable;

/**
 * The web page a check-in is shared through.
 */
public interface GimpApi {

    @GET("api/v1/gimp/checkin/url/")
    Observable<SBResponse<CheckinWebUrl>> fetchWebCheckinUrl();
}
