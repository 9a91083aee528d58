package com.solvilix.biz.common.api;

import com.solvilix.api.common.ShareUrls;
import com.solvilix.base.http.SBResponse;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface TrackApi {

    /**
     * Opens a tracking link; the redirects it answers with are followed, so the response's request
     * holds the link's target.
     */
    @GET
    Observable<Response<ResponseBody>> track(@Url String url);

    /**
     * The per-channel share links of a tracked object (code, share_url, object_id).
     */
    @GET("api/v1/track/share_urls/")
    Observable<SBResponse<ShareUrls>> fetchShareUrls(@QueryMap Map<String, Object> params);
}
