/*
 * Fetches the system example sentences for a word id from BdcExampleApi. It unwraps the SBResponse
 * through handleResponse, so a failed status reaches subscribers as an error. One lazily created
 * instance is shared, and the Context of the first getInstance call selects the SBClient.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.BdcExampleApi;
import com.solvilix.biz.common.model.Example;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class BdcExampleService extends BaseService {

  private static BdcExampleService instance;

  /**
   * Synchronized so that only one instance is built, even when first called from several threads.
   */
  public static synchronized BdcExampleService getInstance(Context context) {
    if (null == instance) {
      instance = new BdcExampleService(
          SBClient.getInstance(context).getClient().create(BdcExampleApi.class)
      );
    }
    return instance;
  }

  private BdcExampleApi api;

  public BdcExampleService(BdcExampleApi api) {
    this.api = api;
  }

  public rx.Observable<List<Example>> getSysExamples(long wordId) {
    return api.fetchSysExamples(wordId)
        .flatMap(new Func1<SBResponse<List<Example>>, Observable<List<Example>>>() {
          @Override
          public Observable<List<Example>> call(SBResponse<List<Example>> resp) {
            return handleResponse(resp);
          }
        });
  }

}
