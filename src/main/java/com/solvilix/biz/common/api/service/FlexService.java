/*
 * Checks for updates to a named package, fetches the latest resource info and downloads web zip
 * resources. A debug flag selects between the debug and the normal endpoints. Envelope responses
 * are unwrapped through handleResponse. The zip download skips the envelope, keeps only
 * application/zip bodies and reads each one fully into a byte array.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.FlexApi;
import com.solvilix.biz.common.model.Flex;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class FlexService extends BaseService {

  private static FlexService instance;

  /**
   * Creates the service on the first call, using that call's Context; later calls return the same
   * instance.
   */
  public static FlexService getInstance(Context context) {
    if (null == instance) {
      instance = new FlexService(SBClient.getInstance(context).getClient().create(FlexApi.class));
    }
    return instance;
  }

  private FlexApi api;

  public FlexService(FlexApi api) {
    this.api = api;
  }

  public rx.Observable<Flex> checkUpdates(String name, boolean debugMode) {
    // debugMode only selects which FlexApi method is called; both results are unwrapped the same
    // way.
    return (debugMode ? api.checkUpdatesInDebugMode(name) : api.checkUpdates(name))
        .flatMap(new Func1<SBResponse<Flex>, Observable<Flex>>() {
          @Override
          public Observable<Flex> call(SBResponse<Flex> resp) {
            return handleResponse(resp);
          }
        });
  }

  public rx.Observable<JsonElement> fetchResourceLatest(boolean debugMode) {
    return (debugMode ? api.fetchResourceLatestInDebugMode() : api.fetchResourceLatest())
        .flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
          @Override
          public Observable<JsonElement> call(SBResponse<JsonElement> resp) {
            return handleResponse(resp);
          }
        });
  }

  public rx.Observable<byte[]> fetchWebZipResource(final String resourceName) {
    return api.fetchWebZipResource(resourceName)
        .filter(new Func1<ResponseBody, Boolean>() {
          @Override
          public Boolean call(ResponseBody response) {
            boolean zip = isZip(response);
            if (!zip) {
              response.close();
            }
            return zip;
          }
          public Boolean isZip(ResponseBody response) {
            // Compares the whole media type with application/zip, unlike the main-type checks in
            // the download services.
            return response.contentType().equals(MediaType.parse("application/zip"));
          }
        })
        .flatMap(new Func1<ResponseBody, Observable<byte[]>>() {
          @Override
          public Observable<byte[]> call(ResponseBody resp) {
            return toBytes(resp);
          }
          public Observable<byte[]> toBytes(final ResponseBody response) {
            return Observable.create(new Observable.OnSubscribe<byte[]>() {
              @Override
              public void call(Subscriber<? super byte[]> subscriber) {
                byte[] bytes = null;
                try {
                  // Reads the whole body into memory. On failure the stack trace is printed and
                  // the error is passed to the subscriber, and the return keeps onNext from
                  // running after onError.
                  bytes = response.bytes();
                }
                catch (Exception e) {
                  e.printStackTrace();
                  subscriber.onError(e);
                  return;
                }
                subscriber.onNext(bytes);
                subscriber.onCompleted();
              }
            });
          }
        });
  }

}
