/*
 * Account-related calls: the current user's info, a user's BdcSetting, an avatar upload and a
 * staff check by account. Each call's SBResponse is unwrapped through handleResponse, so failures
 * arrive as errors rather than values. The class is marked @Deprecated and keeps a lazily built
 * shared instance.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.DAccountApi;
import com.solvilix.biz.common.model.BdcSetting;
import com.solvilix.biz.common.model.User;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.functions.Func1;

@Deprecated
public class DAccountService extends BaseService {

  private static DAccountService instance;

  /**
   * Synchronized so that only one instance is built. Later calls ignore their Context.
   */
  public static synchronized DAccountService getInstance(Context context) {
    if (null == instance) {
      instance = new DAccountService(
          SBClient.getInstance(context).getClient().create(DAccountApi.class)
      );
    }
    return instance;
  }

  private DAccountApi api;

  public DAccountService(DAccountApi api) {
    this.api = api;
  }

  public rx.Observable<User> getUserInfo() {
    return api.fetchUserInfo().flatMap(new Func1<SBResponse<User>, Observable<User>>() {
      @Override
      public Observable<User> call(SBResponse<User> resp) {
        return handleResponse(resp);
      }
    });
  }

  public rx.Observable<BdcSetting> getBdcSetting(long userId) {
    return api.fetchBdcSetting(userId)
				.flatMap(new Func1<SBResponse<BdcSetting>, Observable<BdcSetting>>() {
					@Override
					public Observable<BdcSetting> call(SBResponse<BdcSetting> resp) {
						return handleResponse(resp);
					}
				});
  }

  public rx.Observable<JsonElement> changeAvatar(byte[] avatar) {
    // Sends the avatar bytes as the request body with the generic binary type
    // application/octet-stream. The bytes are not inspected or resized here.
    final RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), avatar);
    return api.changeUserAvatar(body)
        .flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
          @Override
          public Observable<JsonElement> call(SBResponse<JsonElement> resp) {
            return handleResponse(resp);
          }
        });
  }

  /**
   * Emits the raw JSON payload; interpreting it is left to the caller.
   */
  public Observable<JsonElement> checkStaff(String account) {
    return api.isStaff(account)
        .flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
          @Override
          public Observable<JsonElement> call(SBResponse<JsonElement> resp) {
            return handleResponse(resp);
          }
        });
  }

}
