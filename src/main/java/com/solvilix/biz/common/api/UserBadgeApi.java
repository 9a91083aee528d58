package com.solvilix.biz.common.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.BadgeShareInfo;
import com.solvilix.biz.common.model.UserBadge;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Badges: the ones a user has received (the badge wall), the signed-in user's badges waiting to be
 * taken and those not yet earned, a badge's share page, and taking a waiting badge. UserBadgeService
 * unwraps the SBResponse envelope.
 */
public interface UserBadgeApi {

    @GET("api/v1/badger/deferredaward/")
    Observable<SBResponse<List<UserBadge>>> fetchBadgeDeferredList();

    @GET("api/v1/badger/award/")
    Observable<SBResponse<List<UserBadge>>> fetchUserBadgeList(@Query("u") String userId);

    @GET("api/v1/badger/unattained/")
    Observable<SBResponse<List<UserBadge>>> fetchUnattainedBadgeList();

    @GET("api/v1/badger/award/{badge_id}/share/")
    Observable<SBResponse<BadgeShareInfo>> fetchBadgeShareInfo(@Path("badge_id") long badgeId);

    @PUT("api/v1/badger/deferredaward/{badge_id}/")
    Observable<SBResponse<BadgeShareInfo>> takeUserBadge(@Path("badge_id") long badgeId);
}
