/*
 * Wraps the applet endpoints of AppletApi as RxJava Observables that emit only the payload of a
 * successful response. Each method calls one AppletApi method and flatMaps the SBResponse it
 * yields through BaseService.handleResponse. A status code other than 0, or a missing payload,
 * therefore reaches subscribers as an error instead of a value. A single shared instance is built
 * lazily from the SBClient's Retrofit client.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.AppletApi;
import com.solvilix.biz.common.model.Applet;
import com.solvilix.biz.common.model.AppletPrice;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class AppletService extends BaseService {

  private static AppletService instance;

  /**
   * Synchronized so that concurrent first calls build only one instance. The Context passed on the
   * first call is the one used to obtain SBClient, and the Contexts of later calls are ignored.
   */
  public static synchronized AppletService getInstance(Context context) {
    if (null == instance) {
      instance = new AppletService(
          SBClient.getInstance(context).getClient().create(AppletApi.class)
      );
    }
    return instance;
  }

  private AppletApi api;

  public AppletService(AppletApi api) {
    this.api = api;
  }

  public rx.Observable<List<Applet>> getUserApplets(long userId) {
    return api.fetchUserApplets(userId).flatMap(new Func1<SBResponse<List<Applet>>, Observable<List<Applet>>>() {
      @Override
      public Observable<List<Applet>> call(SBResponse<List<Applet>> resp) {
      return handleResponse(resp);
      }
    });
  }

  /**
   * Opening and closing use the same changeAppletState call. Only the disable flag differs: 0 here,
   * 1 in closeApplet.
   */
  public Observable<Applet> openApplet(long appletId) {
    return api.changeAppletState(appletId, 0)
        .flatMap(new Func1<SBResponse<Applet>, Observable<Applet>>() {
          @Override
          public Observable<Applet> call(SBResponse<Applet> resp) {
            return handleResponse(resp);
          }
        });
  }

  public Observable<Applet> closeApplet(long appletId) {
    return api.changeAppletState(appletId, 1)
        .flatMap(new Func1<SBResponse<Applet>, Observable<Applet>>() {
          @Override
          public Observable<Applet> call(SBResponse<Applet> resp) {
            return handleResponse(resp);
          }
        });
  }

  /**
   * Unlike the other methods, this one takes the applet id as a String. It emits the untyped JSON
   * payload for the caller to interpret.
   */
  public Observable<JsonElement> buyApplet(String appletId, long priceId) {
    return api.buyApplet(appletId, priceId)
        .flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
          @Override
          public Observable<JsonElement> call(SBResponse<JsonElement> resp) {
            return handleResponse(resp);
          }
        });
  }

  /**
   * Passes a fixed 0L as the second argument of appletPrice, so callers cannot choose that value.
   */
  public Observable<List<AppletPrice>> getAppletPrices(String appletId) {
    return api.appletPrice(appletId, 0L)
        .flatMap(new Func1<SBResponse<List<AppletPrice>>, Observable<List<AppletPrice>>>() {
          @Override
          public Observable<List<AppletPrice>> call(SBResponse<List<AppletPrice>> resp) {
            return handleResponse(resp);
          }
        });
  }

  /** Same as openApplet. */
  public Observable<Applet> enable(long appletId) {
    return openApplet(appletId);
  }

  /** Same as closeApplet. */
  public Observable<Applet> disable(long appletId) {
    return closeApplet(appletId);
  }
}
