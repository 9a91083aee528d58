/*
 * Sends tracking events and fetches share links through TrackApi, using one lazily built shared
 * instance. track does not unwrap an SBResponse: it maps the raw retrofit2 Response to the URL of
 * the request that was sent. fetchShareUrls builds a parameter map and unwraps its SBResponse
 * through the inherited handleResponse.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.solvilix.api.common.ShareUrls;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.TrackApi;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.functions.Func1;

/**
 * 埋点相关接口
 */

public class TrackService extends BaseService {

  private TrackApi api;

  public TrackService(TrackApi api) {
    this.api = api;
  }

  private static TrackService instance;

  /**
   * The first call's context builds the api, and later calls reuse the same instance.
   */
  public synchronized static TrackService getInstance(Context context) {
    if (null == instance) {
      instance = new TrackService(SBClient.getInstance(context).getClient().create(TrackApi.class));
    }
    return instance;
  }

  /**
   * 上报埋点
   */
  public Observable<String> track(String encodedInfo) {
    // The body is never read, and there is no status check. map emits the URL of the request
    // behind the raw OkHttp response, including encodedInfo as it was sent.
    return api.track(encodedInfo)
        .map(new Func1<retrofit2.Response<ResponseBody>, String>() {
          @Override
          public String call(retrofit2.Response<ResponseBody> response) {
            return response.raw().request().url().toString();
          }
        });
  }

  public Observable<ShareUrls> fetchShareUrls(String code, String shareUrl, long objectId) {
    Map<String, Object> params = new HashMap<>();
    params.put("code", code);
    params.put("share_url", shareUrl);
    // objectId is boxed to a Long in the map, next to the code and share_url strings.
    params.put("object_id", objectId);
    return api.fetchShareUrls(params).flatMap(new Func1<SBResponse<ShareUrls>, Observable<ShareUrls>>() {
      @Override
      public Observable<ShareUrls> call(SBResponse<ShareUrls> sbResponse) {
        return handleResponse(sbResponse);
      }
    });
  }

}
