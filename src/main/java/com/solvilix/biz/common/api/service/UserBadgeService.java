/*
 * Fetches badge data through UserBadgeApi: the general badge list, another user's badges,
 * unattained badges, a badge's share info, and the result of taking a badge. Each SBResponse is
 * unwrapped through handleResponse, so a status code other than 0 or missing data becomes an
 * error. One lazily created instance is shared.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.UserBadgeApi;
import com.solvilix.biz.common.model.BadgeShareInfo;
import com.solvilix.biz.common.model.UserBadge;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class UserBadgeService extends BaseService {

  private static UserBadgeService instance;

  /**
   * Synchronized so that concurrent first calls build only one instance. The first call's Context
   * selects the client.
   */
  public static synchronized UserBadgeService getInstance(Context context) {
    if (null == instance) {
      instance = new UserBadgeService(
          SBClient.getInstance(context).getClient().create(UserBadgeApi.class)
      );
    }
    return instance;
  }

  private UserBadgeApi api;

  public UserBadgeService(UserBadgeApi api) {
    this.api = api;
  }

  public Observable<List<UserBadge>> getBadgeList() {
    // Backed by fetchBadgeDeferredList, not by a call named after this method.
    return api.fetchBadgeDeferredList().flatMap(new Func1<SBResponse<List<UserBadge>>, Observable<List<UserBadge>>>() {
      @Override
      public Observable<List<UserBadge>> call(SBResponse<List<UserBadge>> resp) {
        return handleResponse(resp);
      }
    });
  }

  public Observable<List<UserBadge>> getUserBadgeList(String userId) {
    // Takes the user id as a String, while the badge ids in this class are long values.
    return api.fetchUserBadgeList(userId).flatMap(new Func1<SBResponse<List<UserBadge>>, Observable<List<UserBadge>>>() {
      @Override
      public Observable<List<UserBadge>> call(SBResponse<List<UserBadge>> resp) {
        return handleResponse(resp);
      }
    });
  }

  public Observable<List<UserBadge>> getUnattainedBadgeList() {
    return api.fetchUnattainedBadgeList().flatMap(new Func1<SBResponse<List<UserBadge>>, Observable<List<UserBadge>>>() {
      @Override
      public Observable<List<UserBadge>> call(SBResponse<List<UserBadge>> resp) {
        return handleResponse(resp);
      }
    });
  }

  public Observable<BadgeShareInfo> getBadgeShareInfo(long badgeId) {
    return api.fetchBadgeShareInfo(badgeId).flatMap(new Func1<SBResponse<BadgeShareInfo>, Observable<BadgeShareInfo>>() {
      @Override
      public Observable<BadgeShareInfo> call(SBResponse<BadgeShareInfo> resp) {
        return handleResponse(resp);
      }
    });
  }

  public Observable<BadgeShareInfo> takeBadge(long badgeId) {
    // Emits the same BadgeShareInfo type as getBadgeShareInfo rather than a bare status.
    return api.takeUserBadge(badgeId).flatMap(new Func1<SBResponse<BadgeShareInfo>, Observable<BadgeShareInfo>>() {
      @Override
      public Observable<BadgeShareInfo> call(SBResponse<BadgeShareInfo> resp) {
        return handleResponse(resp);
      }
    });
  }

}
