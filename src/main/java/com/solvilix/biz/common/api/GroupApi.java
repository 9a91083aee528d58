/*
 * Retrofit endpoints for groups, addressed on the server as teams: browsing recommended, ranked,
 * newest, active, tagged and typed groups, reading a group's threads, members and badges, and
 * creating, joining and leaving groups. It also carries a daily stats call and group-related forum
 * thread feeds. Many list calls take page and ipp queries, and flags fixed in the path pick the
 * listing.
 */
package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.Group;
import com.solvilix.biz.common.model.GroupBadge;
import com.solvilix.biz.common.model.GroupJoinState;
import com.solvilix.biz.common.model.GroupNotice;
import com.solvilix.biz.common.model.GroupPage;
import com.solvilix.biz.common.model.GroupSearchResult;
import com.solvilix.biz.common.model.GroupTag;
import com.solvilix.biz.common.model.GroupTopicPage;
import com.solvilix.biz.common.model.GroupUser;
import com.solvilix.biz.common.model.GroupUserPage;
import com.solvilix.biz.common.model.GroupValidate;
import com.solvilix.biz.common.model.HitGroupPage;
import com.solvilix.biz.common.model.TopicPage;
import com.solvilix.biz.common.model.UserStats;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface GroupApi {

    @GET("api/v1/team/recommended/")
    Observable<SBResponse<List<Group>>> fetchRecommandGroups();

    /**
     * groupId fills team_id; pageIndex and pageSize become the page and ipp queries, for example
     * page=2&ipp=20.
     */
    @GET("api/v1/team/{team_id}/thread/")
    Observable<SBResponse<GroupTopicPage>> fetchGroupTopics(@Path("team_id") long groupId,
                                                            @Query("page") int pageIndex,
                                                            @Query("ipp") int pageSize);

    /**
     * Same as fetchGroupTopics with starred=1 fixed in the path, so Retrofit sends
     * ?starred=1&page=..&ipp=...
     */
    @GET("api/v1/team/{team_id}/thread/?starred=1")
    Observable<SBResponse<GroupTopicPage>> fetchGroupStarredTopics(@Path("team_id") long groupId,
                                                                   @Query("page") int pageIndex,
                                                                   @Query("ipp") int pageSize);

    @GET("api/v1/team/tag/")
    Observable<SBResponse<List<GroupTag>>> fetchGroupTags();

    /**
     * Argument order here is ipp then page, the reverse of fetchGroupRank and fetchNewestGroups.
     */
    @GET("api/v1/team/main/")
    Observable<SBResponse<HitGroupPage>> fetchMainGroups(@Query("ipp") int ipp, @Query("page") int page);

    @GET("api/v1/team/?liveness")
    Observable<SBResponse<GroupPage>> fetchActiveGroups(@Query("page") int page);

    @GET("api/v1/team/?rank")
    Observable<SBResponse<GroupPage>> fetchGroupRank(@Query("page") int page, @Query("ipp") int ipp);

    /**
     * Sends no page or ipp query; the rank and user_page flags alone select the result.
     */
    @GET("api/v1/team?rank&user_page")
    Observable<SBResponse<GroupPage>> fetchGroupRankLocation();

    @GET("api/v1/team/?new")
    Observable<SBResponse<GroupPage>> fetchNewestGroups(@Query("page") int page, @Query("ipp") int ipp);

    @GET("api/v1/team/search/")
    Observable<SBResponse<GroupSearchResult>> searchGroup(@Query("target") String target, @Query("page") int page);

    /**
     * fetchGroupsByTag and fetchGroupsByType hit the same api/v1/team/ URL and differ only in
     * whether tag or type is sent.
     */
    @GET("api/v1/team/")
    Observable<SBResponse<GroupPage>> fetchGroupsByTag(@Query("tag") String tag, @Query("page") int page);

    @GET("api/v1/team/")
    Observable<SBResponse<GroupPage>> fetchGroupsByType(@Query("type") String type, @Query("page") int page);

    @GET("api/v1/team/notification/")
    Observable<SBResponse<List<GroupNotice>>> fetchGroupNotification();

    /**
     * These two feeds use the forum thread URL rather than a team URL, selected by the
     * team_activity or team_hottest flag.
     */
    @GET("api/v1/forum/thread/?team_activity")
    Observable<SBResponse<TopicPage>> fetchGroupRecentPosts(@Query("page") int page);

    @GET("api/v1/forum/thread/?team_hottest")
    Observable<SBResponse<TopicPage>> fetchGroupHotPosts(@Query("page") int page);

    /**
     * Reads the bdc daily stats endpoint, not a team endpoint.
     */
    @GET("api/v1/bdc/stats/today/")
    Observable<SBResponse<UserStats>> fetchUserStats();

    @GET("api/v1/team/membership_log")
    Observable<SBResponse<GroupJoinState>> fetchUserGroupJoinState();

    @GET("api/v1/team/{team_id}/member/")
    Observable<SBResponse<GroupUserPage>> fetchGroupUserList(@Path("team_id") long groupId, @Query("page") int pageIndex);

    /**
     * Multipart POST with each field as its own part; privatePassword fills privy_code, and the
     * emblem part name embeds filename=group.png so the image goes as a file.
     */
    @Multipart
    @POST("api/v1/team/")
    Observable<SBResponse<Group>> createGroup(@Part("team_type") int team_type,
                                              @Part("privy_code") String privatePassword,
                                              @Part("name") String name,
                                              @Part("description") String description,
                                              @Part("motto") String motto,
                                              @Part("tags") String tags,
                                              @Part("emblem\"; filename=\"group.png") RequestBody file);

    /**
     * fetchMyGroupInfo and fetchGroupUserInfo share api/v1/team/member/; only the second adds the
     * u query with a username.
     */
    @GET("api/v1/team/member/")
    Observable<SBResponse<GroupUser>> fetchMyGroupInfo();

    @GET("api/v1/team/{team_id}/")
    Observable<SBResponse<Group>> fetchGroupById(@Path("team_id") long groupId);

    /**
     * Sends privyCode and groupId as form fields and returns the result as a GroupValidate.
     */
    @FormUrlEncoded
    @POST("api/v1/team/privy_code/")
    Observable<SBResponse<GroupValidate>> checkGroupPrivateCode(@Field("privy_code") String privyCode,
                                                                @Field("team_id") long groupId);

    /**
     * Join and quit share the group's member URL: POST with privy_code joins, a bodyless DELETE
     * leaves.
     */
    @FormUrlEncoded
    @POST("api/v1/team/{team_id}/member/")
    Observable<SBResponse<JsonElement>> joinGroup(@Path("team_id") long groupId,
                                                  @Field("privy_code") String privateCode);

    @DELETE("api/v1/team/{team_id}/member/")
    Observable<SBResponse<JsonElement>> quitGroup(@Path("team_id") long groupId);

    @GET("api/v1/team/member/")
    Observable<SBResponse<GroupUser>> fetchGroupUserInfo(@Query("u") String username);

    /**
     * v is passed through as a query parameter next to the group id in the path.
     */
    @GET("api/v1/team/{team_id}/badge/")
    Observable<SBResponse<List<GroupBadge>>> fetchGroupBadges(@Path("team_id") long groupId, @Query("v") int v);
}
