/*
 * Sends a vocabulary id and a definition id to CollinsApi's update call and unwraps the SBResponse
 * through handleResponse. A status code other than 0 becomes an SBRespException. One shared
 * instance is created lazily from the first Context passed in.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.CollinsApi;

import rx.Observable;
import rx.functions.Func1;

public class CollinsService extends BaseService{

  private static CollinsService instance;

  public static synchronized CollinsService getInstance(Context context) {
    if (null == instance) {
      instance = new CollinsService(
          SBClient.getInstance(context).getClient().create(CollinsApi.class)
      );
    }
    return instance;
  }

  private CollinsApi api;

  public CollinsService(CollinsApi api) {
    this.api = api;
  }

  /**
   * Emits the untyped JSON payload; callers read whatever fields they need from it.
   */
  public Observable<JsonElement> updateDefinitions(long vocabularyId, long definitionId) {
    return api.updateCollinsDefinitions(vocabularyId, definitionId)
        .flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
          @Override
          public Observable<JsonElement> call(SBResponse<JsonElement> resp) {
            return handleResponse(resp);
          }
        });
  }

}
