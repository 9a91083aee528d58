/*
 * Fetches the latest broadcasts from BroadcastApi and unwraps the SBResponse through
 * handleResponse, so a status code other than 0 or a missing list fails the stream. One shared
 * instance is created on the first getInstance call, using that call's Context.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.BroadcastApi;
import com.solvilix.biz.common.model.Broadcast;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class BroadcastService extends BaseService {

  private static BroadcastService instance;

  /**
   * Synchronized so that concurrent first calls cannot build two instances.
   */
  public static synchronized BroadcastService getInstance(Context context) {
    if (null == instance) {
      instance = new BroadcastService(
          SBClient.getInstance(context).getClient().create(BroadcastApi.class)
      );
    }
    return instance;
  }

  private BroadcastApi api;

  public BroadcastService(BroadcastApi api) {
    this.api = api;
  }

  public Observable<List<Broadcast>> getLatestBroadcast() {
    return api.fetchLatestBroadcast()
        .flatMap(new Func1<SBResponse<List<Broadcast>>, Observable<List<Broadcast>>>() {
          @Override
          public Observable<List<Broadcast>> call(SBResponse<List<Broadcast>> resp) {
            return handleResponse(resp);
          }
        });
  }

}
